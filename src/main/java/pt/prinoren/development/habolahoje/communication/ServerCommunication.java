/*
 * Implements the server contract by getting raw response text from HTTPCalls and parsing it with
 * Gson into the matching response type. The no-argument form of each resource calls its ts form
 * with "0". The class holds no state, so one instance can serve any number of calls.
 */
package pt.prinoren.development.habolahoje.communication;

import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import pt.prinoren.development.habolahoje.data.CompetitionResponseData;
import pt.prinoren.development.habolahoje.data.DeletedGameResponseData;
import pt.prinoren.development.habolahoje.data.GameResponseData;
import pt.prinoren.development.habolahoje.data.TVResponseData;

public class ServerCommunication implements IServerCommunication {
    public ServerCommunication()
    {

    }

    @Override
    public CompetitionResponseData getCompetitions(String ts) throws ClientProtocolException, IOException {
        // HTTP errors propagate unchanged, and malformed JSON makes Gson throw its unchecked
        // JsonSyntaxException.
        String response = HTTPCalls.callGETCompetitions(ts);
        // A new Gson instance is built for each call; the parse maps JSON fields onto
        // CompetitionResponseData by field name.
        Gson gson = new Gson();
        return gson.fromJson(response, CompetitionResponseData.class);
    }

    @Override
    public CompetitionResponseData getCompetitions() throws ClientProtocolException, IOException {
        // Uses "0" as the ts value, giving a URL ending in "competitions?ts=0".
        return getCompetitions("0");
    }

    @Override
    public GameResponseData getGames(String ts) throws ClientProtocolException, IOException {
        String response = HTTPCalls.callGETGames(ts);
        Gson gson = new Gson();
        return gson.fromJson(response, GameResponseData.class);
    }

    @Override
    public GameResponseData getGames() throws ClientProtocolException, IOException {
        return getGames("0");
    }

    @Override
    public TVResponseData getTVs(String ts) throws ClientProtocolException, IOException {
        String response = HTTPCalls.callGETTVs(ts);
        Gson gson = new Gson();
        return gson.fromJson(response, TVResponseData.class);
    }

    @Override
    public TVResponseData getTVs() throws ClientProtocolException, IOException {
        return getTVs("0");
    }

    @Override
    public DeletedGameResponseData getDeletedGames(String ts) throws ClientProtocolException, IOException {
        String response = HTTPCalls.callGETDeletedGames(ts);
        Gson gson = new Gson();
        return gson.fromJson(response, DeletedGameResponseData.class);
    }

    @Override
    public DeletedGameResponseData getDeletedGames() throws ClientProtocolException, IOException {
        return getDeletedGames("0");
    }
}
