// Stand-in for the Zendesk SDK's com.zendesk.service.ErrorResponse (SDK not served).
package com.zendesk.service;

public interface ErrorResponse {
    String getReason();
}
