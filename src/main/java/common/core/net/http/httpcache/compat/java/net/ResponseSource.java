package common.core.net.http.httpcache.compat.java.net;

public enum ResponseSource {

	/**
	 * The response is stored in the response cache.
	 */
	CACHE,

	/**
	 * The response is stored in the response cache but it requires validation
	 * over the network.
	 */
	CONDITIONAL_CACHE,

	/**
	 * The response is not stored in the response cache.
	 */
	NETWORK;

	/**
	 * True for every source except CACHE, since a conditional hit still needs a network round
	 * trip.
	 */
	public boolean requiresConnection() {
		return this == CONDITIONAL_CACHE || this == NETWORK;
	}

}
