/*
 * Robolectric tests of NXToyBoltRequest, run through a small EchoRequest subclass. They check that
 * the base URI follows the server environment. They check the common headers and JSON body built
 * from preferences and the session. They check that NXToyRequestPostman posts the request and
 * parses the answer into the request's result class. Each test first calls TestSupport.startGame,
 * and tearDown resets the environment to Live and the local base URL to null.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXByteUtil;
import com.callalin.testing.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NXToyBoltRequestTest
{
    /**
     * The result class the postman fills from the answer. The public result field receives the
     * answer's JSON object as a map.
     */
    public static class EchoResult extends NXToyResult
    {
        public Map<String, Object> result;
    }

    /**
     * Builds a POST to /echo with a one-entry body. setResultClass makes the postman answer with
     * an EchoResult.
     */
    static class EchoRequest extends NXToyBoltRequest
    {
        EchoRequest()
        {
            setRequestHeader();
            setMessageBody(Collections.<String, Object>singletonMap("item", "sword"));
            addPathToURI("/echo");
            setMethod(NXToyRequestMethod.POST);
            setResultClass(EchoResult.class);
        }
    }

    @After
    public void tearDown()
    {
        // The environment and the local base URL are static state, so without this reset a test
        // that changes them would affect the next one.
        NXToyServerURL.setServerEnvironments(NXToyServerURL.ServerEnvironment.Live);
        NXToyServerURL.setLocalBaseURL(null);
    }

    @Test
    public void baseUriFollowsTheEnvironment()
    {
        TestSupport.startGame();
        assertEquals("https://m-api.service.example/echo", new EchoRequest().getRequestURI());
        // Each environment maps to its own host, and the same /echo path is appended to it.
        NXToyServerURL.setServerEnvironments(NXToyServerURL.ServerEnvironment.Alpha);
        assertEquals("https://alpha-m-api.service.example/echo", new EchoRequest().getRequestURI());
        NXToyServerURL.setServerEnvironments(NXToyServerURL.ServerEnvironment.Development);
        assertEquals("https://mt-api.service.example/echo", new EchoRequest().getRequestURI());
    }

    @Test
    public void commonHeadersAndBody()
    {
        TestSupport.startGame();
        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        preference.setLocale("ko_KR");
        preference.setCountry("KR");
        // An empty advertising id goes out as an empty gaid. A non-empty id is transformed, as
        // checked at the end of this test.
        preference.setAdvertisingId("");
        NXToySessionManager.getInstance().getSession().setNpsn(1234);
        Map<String, Object> headers = new EchoRequest().getMessageHeader();
        assertEquals("1234", headers.get("npsn"));
        assertEquals("ko_KR", headers.get("acceptLanguage"));
        assertEquals("KR", headers.get("acceptCountry"));
        assertEquals(preference.getUUID(), headers.get("uuid"));
        assertEquals(preference.getUUID2(), headers.get("uuid2"));
        // The two device ids must differ from each other.
        assertNotEquals(headers.get("uuid"), headers.get("uuid2"));
        assertEquals("utf-8", headers.get("charset"));
        assertEquals("", headers.get("gaid"));
        // npparams is sent hex-encoded. Decoding it gives JSON text that carries the SDK version
        // and os fields.
        String npparams = new String(NXByteUtil.HexStringToBytes((String) headers.get("npparams")));
        assertTrue(npparams, npparams.contains("\"sdkVer\":\"1.3.50\"") && npparams.contains("\"os\":\"android\""));
        // The body is the message map serialized as JSON.
        assertEquals("{\"item\":\"sword\"}", new String(new EchoRequest().getMessageBody()));

        preference.setAdvertisingId("ad-id");
        String gaid = (String) new EchoRequest().getMessageHeader().get("gaid");
        // A set advertising id is never sent as it is: gaid becomes 64 lowercase hex characters,
        // which is 32 bytes.
        assertTrue(gaid, gaid.matches("[0-9a-f]{64}"));
    }

    @Test
    public void postedToTheServerAndAnsweredIntoItsResultClass() throws Exception
    {
        TestSupport.startGame();
        StandInServer server = TestSupport.startServer();
        // The route answers code 0 and echoes the posted JSON back as the result, so item comes
        // back as sword.
        server.route("POST", "/echo", request -> StandInServer.answer(0, "", request.json()));
        // A one-slot array lets the lambda store the callback's result. await polls until the slot
        // is filled.
        final NXToyResult[] answer = new NXToyResult[1];
        NXToyRequestPostman.getInstance().postRequest(new EchoRequest(), result -> answer[0] = result);
        TestSupport.await(() -> answer[0] != null);
        assertEquals(0, answer[0].errorCode);
        assertEquals("sword", ((EchoResult) answer[0]).result.get("item"));

        // With the server stopped the post fails. The callback still receives an EchoResult,
        // carrying a non-zero error code rather than an exception.
        server.stop();
        answer[0] = null;
        NXToyRequestPostman.getInstance().postRequest(new EchoRequest(), result -> answer[0] = result);
        TestSupport.await(() -> answer[0] != null);
        assertTrue(answer[0] instanceof EchoResult);
        assertNotEquals(0, answer[0].errorCode);
    }
}
