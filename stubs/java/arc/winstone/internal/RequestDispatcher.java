package arc.winstone.internal;

import arc.winstone.IWinstoneServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the host web server's dispatcher: forwarding re-enters the servlet with the target
 * URL and the same request and response.
 */
public class RequestDispatcher implements javax.servlet.RequestDispatcher {

	private final IWinstoneServlet servlet;
	private final String url;

	public RequestDispatcher(IWinstoneServlet servlet, String url) {
		this.servlet = servlet;
		this.url = url;
	}

	public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		servlet.handleRequest(url, (HttpServletRequest) request, (HttpServletResponse) response);
	}

	public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		forward(request, response);
	}
}
