// Part of the backend stand-in (stands in for the app's *.example servers): the shared in-memory data.
// Each area adds its own data here.
package com.tortalor.ebssign.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	public static class User {
		public String id;
		public String userName;
		public String mobile;
		public String email;
		public String passwordHash; // MD5.EbsEncrypt 的结果，原样保存
		public int userType; // 0 个人 1 企业
		public boolean emailConfirmed;
		public boolean identified;
		public String activationCode;

		/** 与 data.User 及 GetUsers 的读取一致 */
		public JSONObject toJson() throws JSONException {
			return new JSONObject().put("UserId", id).put("UserName", userName).put("Mobile", mobile)
					.put("Email", email).put("UserType", userType).put("IsEmailConfirm", emailConfirmed)
					.put("IsIdentify", identified);
		}
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	/** 存储的文件：名称 -> 内容，由 GET /files/<名称> 取回 */
	public final Map<String, byte[]> files = new HashMap<>();
	/** 发出的短信与邮件，每条 "SMS 13800000000: 正文" */
	public final List<String> outbox = new ArrayList<>();

	// —— 实名认证申请与证书（认证） ——

	/** 一个用户的认证申请（个人或企业），重新提交时覆盖 */
	public static class Application {
		public String userId, applyFormId;
		/** 0 未提交 1 待审核 3 企业待确认打款金额 4 已通过待发证 5 已发证 6 审核未通过 */
		public int checkState;
		public boolean enterprise;
		public String name, idCardNo, bankAccount; // 个人，或企业的法定代表人
		public String entName, entRegNo; // 企业
		/** 上传的资质：FileType（6 营业执照 3 身份证正面 4 身份证反面） -> 文件地址 */
		public final Map<String, String> files = new HashMap<>();
		/** 企业：服务端选定并打入对公账户的金额，如 "0.37" */
		public String transferAmount;
		public Certificate cert;
	}

	/** 审核通过后发给用户的证书 */
	public static class Certificate {
		public String holder, number, serialNo, dn;
		public String validFrom, validTo; // yyyy.MM.dd
	}

	/** 用户 id -> 认证申请 */
	public final Map<String, Application> applications = new HashMap<>();

	/** 意见反馈 */
	public static class Feedback {
		public String userId, content, contact;
	}

	public final List<Feedback> feedbacks = new ArrayList<>();

	/** 该用户的申请；没有时新建（未提交） */
	public Application application(String userId) {
		Application a = applications.get(userId);
		if (a == null) {
			a = new Application();
			a.userId = userId;
			a.applyFormId = newId();
			applications.put(userId, a);
		}
		return a;
	}

	/** 审核通过：用户已实名（User.identified），并发给证书，CheckState 5 */
	public void approve(Application a) {
		User u = user(a.userId);
		if (u != null) {
			u.identified = true;
		}
		Certificate c = new Certificate();
		c.holder = a.enterprise ? a.entName : a.name;
		c.number = a.enterprise ? a.entRegNo : a.idCardNo;
		c.serialNo = newId().replace("-", "").substring(0, 16).toUpperCase();
		c.dn = "CN=" + c.holder + ", C=CN";
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.US);
		c.validFrom = f.format(new java.util.Date());
		c.validTo = f.format(new java.util.Date(System.currentTimeMillis() + 365 * 86400000L));
		a.cert = c;
		a.checkState = 5;
	}

	// —— 签名图片、套餐、订单（个人中心） ——

	/** 一张签名图片 */
	public static class SignPic {
		public String fileId;
		public String fileUrl; // 服务端的绝对地址
		public int sourceFrom; // 0 自定义 1 系统
		public String createTime;
		public boolean isDefault;
	}

	/** 在售套餐（目录） */
	public static class Product {
		public String id, name, format, range;
		public double price;
		public int signCount; // 含签约次数
		public int days; // 有效天数
	}

	/** 已购套餐 */
	public static class Package {
		public String recordId, billId, content, startTime, expireTime; // 时间 yyyy-MM-dd'T'HH:mm:ss
		public int productType = 1; // 1 按次
		public int signCount; // 已签
		public int signCountLeft; // 剩余
	}

	/** 订单（购买记录） */
	public static class Order {
		public String billId, billNo, userId, productId, content, createTime;
		public double price;
		public int billType, billState;
	}

	/** 每个用户的签名图片，按上传先后 */
	public final Map<String, List<SignPic>> signPics = new HashMap<>();
	/** 每个用户的已购套餐 */
	public final Map<String, List<Package>> packages = new HashMap<>();
	public final List<Order> orders = new ArrayList<>();
	/** 套餐目录：一个免费，几个付费 */
	public final List<Product> products = new ArrayList<>();

	{
		addProduct("免费体验套餐", "签约 5 份", 0, 5, 365);
		addProduct("基础套餐", "签约 20 份", 10, 20, 365);
		addProduct("标准套餐", "签约 100 份", 45, 100, 365);
	}

	private void addProduct(String name, String format, double price, int count, int days) {
		Product p = new Product();
		p.id = "P" + (products.size() + 1);
		p.name = name;
		p.format = format;
		p.range = "有效期 " + days + " 天";
		p.price = price;
		p.signCount = count;
		p.days = days;
		products.add(p);
	}

	public static String now(long plusDays) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
				.format(new java.util.Date(System.currentTimeMillis() + plusDays * 86400000L));
	}

	public List<SignPic> signPics(String userId) {
		List<SignPic> l = signPics.get(userId);
		if (l == null) {
			signPics.put(userId, l = new ArrayList<>());
		}
		return l;
	}

	public List<Package> packages(String userId) {
		List<Package> l = packages.get(userId);
		if (l == null) {
			packages.put(userId, l = new ArrayList<>());
		}
		return l;
	}

	/** 默认签名图片；没有时为 null */
	public SignPic defaultSignPic(String userId) {
		for (SignPic p : signPics(userId)) {
			if (p.isDefault) {
				return p;
			}
		}
		return null;
	}

	/** 剩余可签次数：各按次套餐的剩余之和 */
	public int signCount(String userId) {
		int n = 0;
		for (Package p : packages(userId)) {
			if (p.productType == 1) {
				n += p.signCountLeft;
			}
		}
		return n;
	}

	/** 签约一次：从第一个还有剩余的套餐扣一次；没有剩余时返回 false */
	public boolean useSign(String userId) {
		for (Package p : packages(userId)) {
			if (p.productType == 1 && p.signCountLeft > 0) {
				p.signCountLeft--;
				p.signCount++;
				return true;
			}
		}
		return false;
	}

	/**
	 * 合同（Contract/* 与 MyContract/* 共用）。parties 第 0 个是创建人，其后是收件人。
	 * asked：0 草稿，1 已发起确认（收件人确认），2 已发起签署（创建人与收件人都签）。
	 * stateFor(userId) 给出该用户看到的状态（列表的 State）：1 草稿，21 待他人确认，20 待我确认，
	 * 4 待他人签署，3 待我签署，5 已完成，50 其他（拒绝、撤回、过期）；0 表示该用户看不到。
	 */
	public static class Contract {
		public String id;
		public String number;
		public String name;
		public String creatorId;
		public String fileUrl; // 上传的 PDF
		public String signedFileUrl; // 签署后的 PDF（未签时为 null）
		public int signDeadline; // 0 永久，1 七天
		public String expireTime; // 有效期
		public boolean protocol;
		public int signType; // 应用所发的 SignType：0 确认，1/2 签署
		public int asked;
		public long sendTime;
		public boolean cancelled;
		public boolean deleted;
		public long createTime = System.currentTimeMillis();
		public final List<Party> parties = new ArrayList<>();

		public Party party(String userId) {
			for (Party p : parties) {
				if (p.userId != null && p.userId.equals(userId)) {
					return p;
				}
			}
			return null;
		}

		public int stateFor(String userId) {
			Party me = party(userId);
			if (deleted || me == null || me.deleted || (asked == 0 && !userId.equals(creatorId))) {
				return 0;
			}
			if (asked == 0) {
				return 1;
			}
			boolean rejected = false;
			boolean othersLeft = false;
			for (Party p : parties) {
				rejected |= p.rejected;
				if (p != me && (asked == 1 ? p != parties.get(0) && !p.confirmed : !p.signed)) {
					othersLeft = true;
				}
			}
			boolean expired = signDeadline == 1 && System.currentTimeMillis() > sendTime + 7 * 24 * 3600 * 1000L;
			boolean meLeft = asked == 1 ? me != parties.get(0) && !me.confirmed : !me.signed;
			if (!meLeft && !othersLeft) {
				return 5;
			}
			if (rejected || cancelled || expired) {
				return 50;
			}
			if (meLeft) {
				return asked == 1 ? 20 : 3;
			}
			return asked == 1 ? 21 : 4;
		}
	}

	/** 合同的一方：确认、签署及其时间（毫秒，0 为未发生），拒绝 */
	public static class Party {
		public String userId;
		public String name;
		public String mobile;
		public String email;
		public String emailId;
		public boolean confirmed;
		public long confirmTime;
		public boolean signed;
		public long signTime;
		public boolean rejected;
		public boolean deleted; // 该方删除了合同：只对其本人隐藏
	}

	public final List<Contract> contracts = new ArrayList<>();

	public Contract contract(String id) {
		for (Contract c : contracts) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public String newId() {
		return UUID.randomUUID().toString();
	}

	public User addUser(String mobile, String email, String passwordHash, int userType) {
		User u = new User();
		u.id = newId();
		u.userName = mobile;
		u.mobile = mobile;
		u.email = email;
		u.passwordHash = passwordHash;
		u.userType = userType;
		users.put(u.id, u);
		return u;
	}

	public User user(String id) {
		return id == null ? null : users.get(id);
	}

	public User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile != null && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	public User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	/** 按手机号或邮箱查找 */
	public User userByAccount(String account) {
		if (account == null) {
			return null;
		}
		account = account.trim();
		User u = userByMobile(account);
		return u != null ? u : userByEmail(account);
	}

	/** 打印本应发出的短信或邮件，并记入 outbox */
	public void send(String channel, String to, String text) {
		String line = channel + " " + to + ": " + text;
		outbox.add(line);
		System.out.println("[StubServer] " + line);
	}
}
