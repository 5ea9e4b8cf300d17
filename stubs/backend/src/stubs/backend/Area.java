// Stand-in for the shop's backend server: one area of its methods (see BackendServer).
package stubs.backend;

import com.google.gson.JsonObject;

/** The methods of one area of the backend stand-in, answered from its own state and seed data. */
interface Area {
    /** Answers the REST body or JSON-RPC params of the method, or null when the method is not this area's. */
    JsonObject call(String method, JsonObject body, BackendServer.Session s);
}
