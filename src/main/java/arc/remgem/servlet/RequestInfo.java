package arc.remgem.servlet;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class contains the decoded url and the url without the "/gem" prefix.
 * Also it contains the request and response of the initial request.
 */
public class RequestInfo {

    private final String decodedUrl;
    private final String cleanUrl;
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    /**
     * Constructs a new RequestInfo.
     * @param decodedUrl the decoded url
     * @param request the request
     * @param response the response
     */
    public RequestInfo(String decodedUrl, HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
        this.decodedUrl = decodedUrl;
        this.request = request;
        this.response = response;

        // Computed once; sub-servlets match against this value.
        cleanUrl = clearUrl(decodedUrl);
    }

    public String getDecodedUrl() {
        return decodedUrl;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getCleanUrl() {
        return cleanUrl;
    }

    private String clearUrl(String decodedUrl) throws UnsupportedEncodingException {
        // Drops the four-character "/gem" prefix that matches requires, e.g. "/gem/status" gives
        // "/status" and "/gem" gives "". A URL shorter than four characters throws
        // StringIndexOutOfBoundsException.
        return decodedUrl.substring("/gem".length());
    }
}
