/*
 * Plain holder for one audit record: service path, request URL, operation, user, session, customer
 * and traveller ids, request and response JSON, HTTP status and creation time, each reached
 * through a getter and setter that store and return the value unchanged.
 */
package genesis.common.util;

import java.math.BigInteger;
import java.sql.Timestamp;

public class AuditTrailVO {

	private String service;
	private String url;
	private String operation;
	private Long userId;
	private String sessionId;
	/**
	 * Customer and traveller ids are BigInteger, so any integer width fits, while userId is a
	 * Long.
	 */
	private BigInteger customerId;
	private BigInteger travellerId;
	private String requestJson;
	private String responseJson;
	/**
	 * Boxed, so an unset status stays null rather than 0; the appender test sets 200.
	 */
	private Integer status;
	/**
	 * A java.sql.Timestamp can be passed straight to PreparedStatement.setTimestamp.
	 */
	private Timestamp createdDate;

	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public BigInteger getCustomerId() {
		return customerId;
	}
	public void setCustomerId(BigInteger customerId) {
		this.customerId = customerId;
	}
	public BigInteger getTravellerId() {
		return travellerId;
	}
	public void setTravellerId(BigInteger travellerId) {
		this.travellerId = travellerId;
	}
	public String getRequestJson() {
		return requestJson;
	}
	public void setRequestJson(String requestJson) {
		this.requestJson = requestJson;
	}
	public String getResponseJson() {
		return responseJson;
	}
	public void setResponseJson(String responseJson) {
		this.responseJson = responseJson;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Timestamp getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
}
