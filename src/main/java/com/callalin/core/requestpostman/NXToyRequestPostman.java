/*
 * Runs each request on a pooled background thread. exchange opens the HTTP connection, sends
 * headers and any body, reads the answer, decrypts it for bolt requests and parses it with Gson
 * into the request's result class. Every failure along that path, including bad JSON, becomes a
 * result rather than an exception. As a result, a listener hears exactly one result per request.
 */
package com.callalin.core.requestpostman;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends an NXToyRequest over HTTP off the main thread, turns the JSON answer into the request's
 * result class and calls the listener on the main looper. A failed exchange reaches the listener as
 * a result of the same class with a non-zero errorCode.
 */
public class NXToyRequestPostman
{
    private static final int TIMEOUT_MILLIS = 15000;
    private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    /**
     * A cached pool starts threads as needed, so requests run concurrently and their listeners may
     * be called in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NXToyRequestPostman getInstance()
    {
        return instance;
    }

    public void postRequest(final NXToyRequest request, final NXToyRequestListener listener)
    {
        // Posting through a main-looper Handler is what moves onComplete off the worker thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final NXToyResult result = exchange(request);
                NXLog.debug("Result : " + result);
                if (listener == null) return;
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onComplete(result);
                    }
                });
            }
        });
    }

    private NXToyResult exchange(NXToyRequest request)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolveURI(request.getRequestURI())).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The enum name is the HTTP verb, e.g. POST.
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, Object> header : request.getMessageHeader().entrySet())
            {
                // Each header value is stringified, so a null value is sent as "null".
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            byte[] body = request.getMessageBody();
            // A GET never sends a body, even when the request has one.
            if (body != null && request.getMethod() != NXToyRequestMethod.GET)
            {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above read the error stream; when that stream is null the answer
            // is treated as empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            connection.disconnect();

            if (request instanceof NXToyBoltRequest)
            {
                NXToyCryptoType decryptType = ((NXToyBoltRequest) request).getDecryptType();
                // Bolt answers are decrypted with the request's decrypt type and the current
                // session's npsn before parsing.
                data = new NXCrypto().decrypt(data, decryptType, NXToySessionManager.getInstance().getSession().getNpsn());
            }
            // Gson parses an empty body to null, which leads to INVALID_RESPONSE below. Malformed
            // JSON throws instead, and the catch reports it as NETWORK_FAILED.
            NXToyResult result = data == null ? null : NXJsonUtil.fromObject(new String(data, StandardCharsets.UTF_8), resultClassOf(request));
            if (result == null)
            {
                return failure(request, NXToyErrorCode.INVALID_RESPONSE.getCode(), "HTTP " + status);
            }
            // An error status keeps the server's own code when the body has one. Otherwise the
            // status becomes the code: 503 with body "{}" gives errorCode 503.
            if (status >= 400 && result.errorCode == 0)
            {
                result.errorCode = status;
            }
            return result;
        }
        catch (Exception e)
        {
            NXLog.error("Catch exception. message is " + e.getMessage());
            // Timeouts (15 s for connecting and again for reading), bad addresses and parse errors
            // all arrive here.
            return failure(request, NXToyErrorCode.NETWORK_FAILED.getCode(), String.valueOf(e.getMessage()));
        }
    }

    /** Where the local base address is set, it takes the place of the URI's scheme and host. */
    private static String resolveURI(String requestURI) throws Exception
    {
        String localBaseURL = NXToyServerURL.getLocalBaseURL();
        if (localBaseURL == null) return requestURI;
        URI uri = new URI(requestURI);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        return localBaseURL + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private static Class<? extends NXToyResult> resultClassOf(NXToyRequest request)
    {
        // Requests without a result class are parsed as plain NXToyResult.
        return request.getResultClass() == null ? NXToyResult.class : request.getResultClass();
    }

    private static NXToyResult failure(NXToyRequest request, int errorCode, String errorText)
    {
        NXToyResult result;
        try
        {
            // The no-argument constructor builds an empty instance of the expected class; when
            // that cannot be built, the base class is used instead.
            result = resultClassOf(request).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            result = new NXToyResult();
        }
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorText;
        return result;
    }

    private static byte[] readAll(InputStream in) throws Exception
    {
        // try-with-resources closes the response stream whether reading finishes or throws.
        try (InputStream input = in)
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
