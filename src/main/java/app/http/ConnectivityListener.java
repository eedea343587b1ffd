package app.http;

/**
 * Supplies the Authorization header value of a request.
 */
public interface ConnectivityListener {
    String getAuthorization();
}
