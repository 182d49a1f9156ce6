CREATE DATABASE IF NOT EXISTS gt_audittrail;

CREATE TABLE IF NOT EXISTS gt_audittrail.audit_trail (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	service VARCHAR(255),
	url VARCHAR(1024),
	operation VARCHAR(20),
	user_id BIGINT,
	session_id VARCHAR(255),
	customer_id BIGINT,
	traveller_id BIGINT,
	request_json LONGTEXT,
	response_json LONGTEXT,
	status INT,
	created_date DATETIME(3)
);

CREATE USER IF NOT EXISTS 'gt_audit'@'localhost' IDENTIFIED BY 'gt_audit_pw';
GRANT SELECT, INSERT ON gt_audittrail.* TO 'gt_audit'@'localhost';
