/*
 * Lets subclasses start a payment through one WaiMaiPay instance that is created lazily on the
 * first pay call.
 */
package com.elbera.communityclient.activity;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.utils.WaiMaiPay;

public class PayActivity extends BaseActivity {
	private WaiMaiPay pay;

	public void pay(String ids, float money, int payType, WaiMaiPay.OnPayListener l) {
		// The helper is created on the first call with that call's listener. Later calls reuse it,
		// so a listener passed on a later call is not attached.
		if (null == pay) {
			pay = new WaiMaiPay(this, l);
		}
		pay.pay(ids, money, payType);
	}

	@Override
	protected void initView() {

	}


}
