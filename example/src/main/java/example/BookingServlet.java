/*
 * Stand-in for the web services that GenesisFilter guards: it reads the request body
 * and answers with JSON built from it, or with sendError(400) when the body is empty.
 */
package example;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class BookingServlet extends HttpServlet {

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String body = IOUtils.toString(req.getReader());
		if (body.trim().isEmpty()) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "empty body");
			return;
		}
		resp.setContentType("application/json");
		resp.getWriter().write("{\"service\":\"" + req.getPathInfo() + "\",\"result\":\"done\",\"request\":" + body + "}");
	}
}
