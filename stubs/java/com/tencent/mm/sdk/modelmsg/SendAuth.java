/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, the package names before "opensdk"), written
 * for this project: a WeChat sign-in and its answer (an authorization code).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {

		/**
		 * Unlike the real Req, scope and state are never checked.
		 */
		public String scope;
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {

		public String code;
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}
}
