// Stand-in for the customer-service chat SDK's chat screen callbacks.
package com.appkefu.lib.interfaces;

public interface KFCallBack {

	void OnChatActivityTopRightButtonClicked();

	void OnECGoodsPriceClicked(String goodsPrice);

	void OnECGoodsImageViewClicked(String goodsImageurl);

	void OnECGoodsTitleDetailClicked(String goodsTitle);
}
