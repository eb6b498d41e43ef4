// Part of the backend stand-in (stands in for the app's *.example servers): viewing and signing a contract
// (download, sign with the default signature picture, confirm, reject, withdraw).
package com.tortalor.ebssign.server;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import static com.tortalor.ebssign.server.StubServer.fail;
import static com.tortalor.ebssign.server.StubServer.ok;

public class SignApi {

	static void register(final StubServer s, final Store db) {
		s.route("/AppApi/Contract/DonwLoadFile", r -> {
			Store.Contract c = db.contract(r.param("ContractId"));
			byte[] pdf = c == null ? null : s.fileAt(c.signedFileUrl != null ? c.signedFileUrl : c.fileUrl);
			return pdf == null ? fail("合同文件不存在") : ok(Base64.getEncoder().encodeToString(pdf));
		});
		s.route("/AppApi/Contract/SignContract", r -> {
			String userId = r.param("OperUserId");
			Store.Contract c = db.contract(r.param("ContractId"));
			if (c == null || c.stateFor(userId) != 3) {
				return fail("合同当前不可签署");
			}
			Store.SignPic pic = db.defaultSignPic(userId);
			if (pic == null) {
				return fail("请先设置默认签名");
			}
			if (!db.useSign(userId)) {
				return fail("签约次数不足");
			}
			PdfReader reader = new PdfReader(s.fileAt(c.signedFileUrl != null ? c.signedFileUrl : c.fileUrl));
			int page = r.intParam("PageNum", 1);
			// 签章宽 100 点；SignX/SignY 为印章左下角，按 800 点高的页面计，换到本页高度
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PdfStamper stamper = new PdfStamper(reader, out);
			Rectangle box = reader.getPageSize(page);
			Image seal = Image.getInstance(s.fileAt(pic.fileUrl));
			seal.scaleToFit(100, 100);
			seal.setAbsolutePosition(box.getLeft() + r.intParam("SignX", 0),
					box.getBottom() + r.intParam("SignY", 0) + box.getHeight() - 800);
			stamper.getOverContent(page).addImage(seal);
			stamper.close();
			reader.close();
			c.signedFileUrl = s.saveFile(c.id + ".pdf", out.toByteArray());
			Store.Party me = c.party(userId);
			me.signed = true;
			me.signTime = System.currentTimeMillis();
			return ok("签署成功", null);
		});
		s.route("/AppApi/Contract/ContractChecked", r -> {
			Store.Party me = party(db, r, 20);
			if (me == null) {
				return fail("合同当前不可确认");
			}
			me.confirmed = true;
			me.confirmTime = System.currentTimeMillis();
			return ok("确认成功", null);
		});
		s.route("/AppApi/Contract/ContractRejected", r -> {
			Store.Party me = party(db, r, 3);
			if (me == null) {
				return fail("合同当前不可拒绝");
			}
			me.rejected = true;
			return ok("已拒绝", null);
		});
		s.route("/AppApi/Contract/ContractCancel", r -> {
			if (party(db, r, 4) == null) {
				return fail("合同当前不可撤销");
			}
			db.contract(r.param("ContractId")).cancelled = true;
			return ok("已撤销", null);
		});
	}

	/** 请求中的用户在该合同中的一方，仅当他看到的状态为 state；否则为 null */
	private static Store.Party party(Store db, Req r, int state) {
		Store.Contract c = db.contract(r.param("ContractId"));
		String userId = r.param("UserId");
		return c == null || c.stateFor(userId) != state ? null : c.party(userId);
	}
}
