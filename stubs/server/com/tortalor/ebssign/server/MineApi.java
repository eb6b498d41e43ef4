// Part of the backend stand-in (stands in for the app's *.example servers): personal-centre calls (signature pictures,
// signatures left, the package catalogue, orders and the user's packages).
package com.tortalor.ebssign.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import static com.tortalor.ebssign.server.StubServer.fail;
import static com.tortalor.ebssign.server.StubServer.ok;

public class MineApi {

	static void register(final StubServer s, final Store db) {
		s.route("/AppApi/UserInfo/GetMySignCount", r -> {
			Store.User u = db.user(r.param("UserId"));
			return u == null ? fail("用户不存在") : ok(db.signCount(u.id));
		});
		s.route("/AppApi/UserInfo/GetSignPicByUserId", r -> {
			JSONArray a = new JSONArray();
			for (Store.SignPic p : db.signPics(r.param("UserId"))) {
				a.put(picJson(p));
			}
			return ok(a);
		});
		s.route("/AppApi/UserInfo/UploadSignPic", r -> {
			Store.User u = db.user(r.param("UserId"));
			Req.Upload f = r.file("file");
			if (u == null) {
				return fail("用户不存在");
			}
			if (f == null || f.bytes.length == 0) {
				return fail("签名为空，请先签名");
			}
			Store.SignPic p = new Store.SignPic();
			p.fileId = db.newId();
			p.fileUrl = s.saveFile(f.fileName, f.bytes);
			p.createTime = Store.now(0);
			List<Store.SignPic> pics = db.signPics(u.id);
			// 第一张签名即为默认签名
			p.isDefault = pics.isEmpty();
			pics.add(p);
			return ok("上传成功", null);
		});
		s.route("/AppApi/UserInfo/SetDefaultSignPic", r -> {
			List<Store.SignPic> pics = db.signPics(r.param("UserId"));
			if (find(pics, r.param("fileId")) == null) {
				return fail("签名不存在");
			}
			for (Store.SignPic p : pics) {
				p.isDefault = p.fileId.equals(r.param("fileId"));
			}
			return ok("设置成功", null);
		});
		s.route("/AppApi/UserInfo/DelSignPicByFileId", r -> {
			for (List<Store.SignPic> pics : db.signPics.values()) {
				Store.SignPic p = find(pics, r.param("fileId"));
				if (p != null) {
					pics.remove(p);
					// 删除默认签名时，剩下的第一张成为默认
					if (p.isDefault && !pics.isEmpty()) {
						pics.get(0).isDefault = true;
					}
					return ok("删除成功", null);
				}
			}
			return fail("签名不存在");
		});
		s.route("/AppApi/UserInfo/GetDefaultSignPic", r -> {
			Store.SignPic p = db.defaultSignPic(r.param("UserId"));
			return p == null ? fail("请先设置默认签名") : ok(picJson(p));
		});
		s.route("/AppApi/Order/GetProductInfo", r -> {
			JSONArray a = new JSONArray();
			for (Store.Product p : db.products) {
				a.put(new JSONObject().put("ProductId", p.id).put("ProductName", p.name).put("ProductFormat", p.format)
						.put("ProductRange", p.range).put("ProductPrice", p.price));
			}
			return ok(a);
		});
		s.route("/AppApi/Order/CreateOrder", r -> createOrder(db, r));
		s.route("/AppApi/Order/GetMyPackage", r -> {
			JSONArray a = new JSONArray();
			for (Store.Package p : db.packages(r.param("UserId"))) {
				a.put(new JSONObject().put("RecordId", p.recordId).put("UserId", r.param("UserId")).put("BillId", p.billId)
						.put("BillContent", p.content).put("ProductType", p.productType).put("SignCount", p.signCount)
						.put("SignCountLeft", p.signCountLeft).put("AuthStartTime", p.startTime)
						.put("AuthExpireTime", p.expireTime).put("CreateTime", p.startTime).put("State", 1));
			}
			return ok(a);
		});
		s.route("/api/Order/IsExistFreeOrder", r -> ok(hasFreeOrder(db, r.param("UserId"))));
		s.route("/AppApi/Order/GetOrderInfo", r -> {
			int state = r.intParam("BillState", -1);
			int size = Math.max(1, r.intParam("PageSize", 10));
			int skip = (Math.max(1, r.intParam("PageIndex", 1)) - 1) * size;
			JSONArray a = new JSONArray();
			// 新的在前
			for (int i = db.orders.size() - 1; i >= 0 && a.length() < size; i--) {
				Store.Order o = db.orders.get(i);
				if (o.userId.equals(r.param("UserId")) && (state == -1 || o.billState == state) && skip-- <= 0) {
					a.put(new JSONObject().put("BillId", o.billId).put("UserId", o.userId).put("BillNo", o.billNo)
							.put("BillContent", o.content).put("ProductId", o.productId).put("BillPrice", o.price)
							.put("BillType", o.billType).put("BillState", o.billState).put("CreateTime", o.createTime));
				}
			}
			return ok(a);
		});
	}

	/** 下单：金额须与目录一致，免费套餐每人一次；成功后套餐的签约次数记入用户的套餐 */
	private static JSONObject createOrder(Store db, Req r) {
		Store.User u = db.user(r.param("UserId"));
		Store.Product product = null;
		for (Store.Product p : db.products) {
			if (p.id.equals(r.param("ProductId"))) {
				product = p;
			}
		}
		if (u == null || product == null) {
			return fail(u == null ? "用户不存在" : "套餐不存在");
		}
		try {
			if (Double.parseDouble(r.param("BillPrice")) != product.price) {
				return fail("金额不符");
			}
		} catch (RuntimeException e) {
			return fail("金额不符");
		}
		if (product.price == 0 && hasFreeOrder(db, u.id)) {
			return fail("已领取过免费套餐");
		}
		Store.Order o = new Store.Order();
		o.billId = db.newId();
		o.billNo = "EB" + System.currentTimeMillis() + db.orders.size();
		o.userId = u.id;
		o.productId = product.id;
		o.content = product.name + "（" + product.format + "）";
		o.price = product.price;
		o.billType = r.intParam("BillType", 0);
		o.billState = r.intParam("BillState", 1);
		o.createTime = Store.now(0);
		db.orders.add(o);
		Store.Package p = new Store.Package();
		p.recordId = db.newId();
		p.billId = o.billId;
		p.content = o.content;
		p.signCountLeft = product.signCount;
		p.startTime = o.createTime;
		p.expireTime = Store.now(product.days);
		db.packages(u.id).add(p);
		return ok("下单成功", o.billNo);
	}

	private static boolean hasFreeOrder(Store db, String userId) {
		for (Store.Order o : db.orders) {
			if (o.userId.equals(userId) && o.price == 0) {
				return true;
			}
		}
		return false;
	}

	private static Store.SignPic find(List<Store.SignPic> pics, String fileId) {
		for (Store.SignPic p : pics) {
			if (p.fileId.equals(fileId)) {
				return p;
			}
		}
		return null;
	}

	private static JSONObject picJson(Store.SignPic p) throws JSONException {
		return new JSONObject().put("FileID", p.fileId).put("FileName", p.fileUrl.substring(p.fileUrl.lastIndexOf('/') + 1))
				.put("FileUrl", p.fileUrl).put("FileSourceFrom", p.sourceFrom).put("CreateTime", p.createTime)
				.put("IsValidVersion", p.isDefault);
	}
}
