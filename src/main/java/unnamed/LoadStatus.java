/*
 * Outcome codes for an HTTP load: none, network not ready, success, IO, server, response and
 * unknown failures, plus two protocol states.
 */
package unnamed;

/**
 * http的状态.
 * 
 */
public enum LoadStatus {
	HTTP_NONE,
	HTTP_NETWORK_NOT_READY,
	HTTP_OK,
	HTTP_IO_EXCEPTION,
	HTTP_SERVER_EXCEPTION,
	HTTP_RESPONSE_ERROR,
	HTTP_UNKNOWN_EXCEPTION,
	PROTOCOL_NO_MORE_DATA,
	PROTOCOL_UPDATE_DATA;
}
