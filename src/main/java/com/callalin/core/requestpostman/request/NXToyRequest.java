/*
 * Holds the parts of an outgoing request: a base URI with appended path, a header map, a raw byte
 * body, the HTTP method (GET unless set) and the class expected for the result. Subclasses such as
 * NXToyBoltRequest set the URI, headers and body, and callers read them back through the getters.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRequest
{
    private Class<? extends NXToyResult> resultClass;
    private Map<String, Object> messageHeader = new HashMap<String, Object>();
    private byte[] messageBody;
    private NXToyRequestMethod method = NXToyRequestMethod.GET; // 기본값
    private String requestURI;

    public void setURIWithoutPath(String requestURI)
    {
        this.requestURI = requestURI;
    }

    /**
     * @param addUriPath 기본 서버 url 뒤에 붙일 Api 경로.
     */
    public void addPathToURI(String addUriPath)
    {
        // Appends to the current URI, so set the base first; base B followed by "/a" and then "/b"
        // gives B/a/b.
        this.requestURI += addUriPath;
        NXLog.debug("Request URI : " + this.requestURI);
    }

    public void putMessageHeader(Map<String, Object> messageHeader)
    {
        // Null or empty input is ignored; otherwise entries are merged, overwriting keys already
        // present and keeping the others.
        if ((messageHeader == null) || (messageHeader.size() == 0)) return;
        NXLog.debug("MessageHeader : \n" + messageHeader.toString());
        for (String key : messageHeader.keySet())
        {
            this.messageHeader.put(key, messageHeader.get(key));
        }
    }

    public void setMessageBody(byte[] messageBody)
    {
        this.messageBody = messageBody;
    }

    /**
     * Returns the live map, so caller changes alter this request's headers.
     */
    public Map<String, Object> getMessageHeader()
    {
        return messageHeader;
    }

    public byte[] getMessageBody()
    {
        return messageBody;
    }

    public String getRequestURI()
    {
        return requestURI;
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass)
    {
        NXLog.debug("Target result class : \n" + resultClass);
        this.resultClass = resultClass;
    }

    public Class<? extends NXToyResult> getResultClass()
    {
        return resultClass;
    }

    public NXToyRequestMethod getMethod()
    {
        return this.method;
    }

    public void setMethod(NXToyRequestMethod method)
    {
        NXLog.debug("Set Request Method : " + method);
        this.method = method;
    }
}
