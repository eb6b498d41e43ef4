// Part of the backend stand-in (stands in for the app's *.example servers): the sign tab's counts of the user's
// contracts by the state the user sees (Store.Contract.stateFor).
package com.tortalor.ebssign.server;

import org.json.JSONObject;

import static com.tortalor.ebssign.server.StubServer.fail;
import static com.tortalor.ebssign.server.StubServer.ok;

public class SignTabApi {

	static void register(final StubServer s, final Store db) {
		// Data：状态 -> 条数；签写首页读 "20" 待我确认、"3" 待我签署、"1" 草稿
		s.route("/AppApi/Contract/GetMyContractCount", r -> {
			String userId = r.param("userId");
			if (db.user(userId) == null) {
				return fail("用户不存在");
			}
			JSONObject data = new JSONObject().put("20", 0).put("3", 0).put("1", 0);
			for (Store.Contract c : db.contracts) {
				int st = c.stateFor(userId);
				if (st != 0) {
					data.put(String.valueOf(st), data.optInt(String.valueOf(st)) + 1);
				}
			}
			return ok(data);
		});
	}
}
