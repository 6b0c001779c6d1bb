/*
 * Outcome codes passed to the response callbacks; the pool reports STATUS_OK and
 * STATUS_OK_NOMORE_ITEM for success, and NO_NET, NET_ACCESS and JSON_EXCEPTION for failures.
 */
package com.norrofen.bcbapp.network;

public class HttpReturnCode {
		public static final int STATUS_OK 				= 100;
		public static final int STATUS_OK_NOMORE_ITEM 	= 101;
		public static final int ERROR_NO_NET 			= 102;
		public static final int ERROR_NET_ACCESS 		= 103;
		public static final int ERROR_SERVICE_FAIL 		= 104;
		public static final int ERROR_JSON_EXCEPTION 	= 105;
		public static final int ERROR_LOCAL_ERROR 		= 106;
		public static final int ERROR_OOM 				= 107;
		public static final int ERROR_URL_NULL 			= 108;
}
