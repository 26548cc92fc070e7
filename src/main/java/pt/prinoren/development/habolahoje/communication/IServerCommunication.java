/*
 * Contract for fetching competitions, games, TV channels and deleted games from the server. Each
 * resource has one form taking a ts value and one form without it.
 */
package pt.prinoren.development.habolahoje.communication;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

import pt.prinoren.development.habolahoje.data.CompetitionResponseData;
import pt.prinoren.development.habolahoje.data.DeletedGameResponseData;
import pt.prinoren.development.habolahoje.data.GameResponseData;
import pt.prinoren.development.habolahoje.data.TVResponseData;

public interface IServerCommunication {

    /**
     * Any method may throw ClientProtocolException or IOException from the underlying HTTP
     * request.
     */
    CompetitionResponseData getCompetitions(String ts) throws ClientProtocolException, IOException;
    CompetitionResponseData getCompetitions() throws ClientProtocolException, IOException;

    GameResponseData getGames(String ts) throws ClientProtocolException, IOException;
    GameResponseData getGames() throws ClientProtocolException, IOException;

    TVResponseData getTVs(String ts) throws ClientProtocolException, IOException;
    TVResponseData getTVs() throws ClientProtocolException, IOException;

    DeletedGameResponseData getDeletedGames(String ts) throws ClientProtocolException, IOException;
    DeletedGameResponseData getDeletedGames() throws ClientProtocolException, IOException;
}
