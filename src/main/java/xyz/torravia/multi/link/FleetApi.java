package xyz.torravia.multi.link;

import java.io.IOException;

/** Sends fleet API requests with the fleet access token attached, retrying once after a 401. */
final class FleetApi {
    private final LinkEndpoint endpoint;
    private final LinkHttp http;
    private final FleetAccessToken token;

    FleetApi(LinkEndpoint endpoint, LinkHttp http, FleetAccessToken token) {
        this.endpoint = endpoint;
        this.http = http;
        this.token = token;
    }

    /** Sends with a bearer token; on 401 discards the cached token and sends once more. */
    LinkHttp.Response send(String method, String path, String body) throws LinkException {
        LinkHttp.Response response = once(method, path, body);
        // Only one retry: a second 401 is returned to the caller as it is, so a refused key cannot
        // loop.
        if (response.status() == 401) {
            // Without this the next call would reuse the same cached token until its refresh mark
            // and fail again.
            token.invalidate();
            response = once(method, path, body);
        }
        return response;
    }

    private LinkHttp.Response once(String method, String path, String body) throws LinkException {
        // May throw without any HTTP call when the token is in a cooldown or the key is revoked.
        String bearer = token.accessToken();
        try {
            return http.send(method, endpoint.apiUrl(path), bearer, body);
        } catch (IOException failure) {
            throw LinkException.network(failure);
        }
    }
}
