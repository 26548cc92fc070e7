/*
 * Sends GET requests to four server endpoints and returns each response body as text. The base URL
 * comes from the system property habolahoje.server, or a fixed fallback when it is unset. Each
 * endpoint adds a path and a ts query parameter filled in with String.format. Every public call
 * goes through manageGETResponse, which builds a new client with the Settings timeouts, runs the
 * request and reads the body line by line.
 */
package pt.prinoren.development.habolahoje.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pt.prinoren.development.habolahoje.utils.Settings;

public class HTTPCalls {
    /**
     * Read once when the class loads, so changing the property later has no effect.
     */
    private static final String URL = System.getProperty("habolahoje.server", "http://203.0.113.10:3030/footballevents/");
    /**
     * The %s is replaced by ts exactly as given, with no encoding; ts "0" gives the base URL
     * followed by "games?ts=0".
     */
    private static final String GAMES = URL + "games?ts=%s";
    private static final String TVS = URL + "tvs?ts=%s";
    private static final String COMPETITIONS = URL + "competitions?ts=%s";
    private static final String DELETED_GAMES = URL + "deletedgames?ts=%s";


    public static String callGETGames(String ts) throws ClientProtocolException, IOException
    {
        String url = String.format(GAMES,ts);
        HttpGet request = new HttpGet(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        return manageGETResponse(request).toString();
    }

    public static String callGETTVs(String ts) throws ClientProtocolException, IOException
    {
        String url = String.format(TVS,ts);
        HttpGet request = new HttpGet(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        return manageGETResponse(request).toString();
    }

    public static String callGETCompetitions(String ts) throws ClientProtocolException, IOException
    {
        String url = String.format(COMPETITIONS,ts);
        HttpGet request = new HttpGet(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        return manageGETResponse(request).toString();
    }

    /**
     * A new client is made on each call, so calls share no connection state.
     */
    private static StringBuilder manageGETResponse(HttpGet request) throws IOException, ClientProtocolException {
        HttpParams httpParameters = new BasicHttpParams();
        // The connection timeout limits connecting, and the socket timeout limits each wait for
        // data while reading.
        HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Settings.SOCKET_TIMEOUT);

        HttpClient client = new DefaultHttpClient(httpParameters);
        // Timeouts and network failures surface as IOException to the caller of the public method.
        HttpResponse response = client.execute(request);

        InputStream content = response.getEntity().getContent();
        InputStreamReader in = new InputStreamReader(content);
        BufferedReader reader = new BufferedReader(in);
        StringBuilder result = new StringBuilder();
        String line = "";
        // readLine drops line terminators and each line gets "\n" appended, so a body "a\r\nb"
        // comes back as "a\nb\n".
        while ((line = reader.readLine()) != null) {
            result.append(line + "\n");
        }
        return result;
    }

    public static String callGETDeletedGames(String ts) throws ClientProtocolException, IOException
    {
        String url = String.format(DELETED_GAMES, ts);
        HttpGet request = new HttpGet(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");

        return manageGETResponse(request).toString();
    }
}
