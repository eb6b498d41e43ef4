/*
 * Billing stand-in: stands in for the payment provider's SDK, which no registry serves.
 * It takes no money and answers every payment as unpaid.
 */
package com.tortalor.billing;

import android.app.Activity;

public final class BillingClient {

	/** A payment provider: true when the amount was paid. */
	public interface Payment {
		boolean pay(Activity activity, String productId, String amount);
	}

	/** The provider in use; the stand-in's own one never takes a payment. */
	public static Payment payment = new Payment() {
		@Override
		public boolean pay(Activity activity, String productId, String amount) {
			return false;
		}
	};

	private BillingClient() {
	}

	public static boolean pay(Activity activity, String productId, String amount) {
		return payment.pay(activity, productId, amount);
	}
}
