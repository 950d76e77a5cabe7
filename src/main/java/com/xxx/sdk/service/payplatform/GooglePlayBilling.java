/*
 * Sells in-app products through the Play Billing library and confirms each purchase with the game
 * server. init builds the client and sweeps for unfinished purchases. pay connects when needed,
 * looks up the product and launches the billing flow with the order id stored as the profile id.
 * Each PURCHASED result, live or found by a sweep, is posted to the server, consumed on its
 * approval, marked handled in SdkManager and then reported to the pay callback endpoint. Sweep
 * results carry old=true; they do all this work but never call the listener or show tips.
 */
package com.xxx.sdk.service.payplatform;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.xxx.sdk.constants.ServerStateCode;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.IHttpListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.PayManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayBilling implements BasePayPlatform {

	/**
	 * _isInited gates queryPurchases, so a resume before init does nothing. _isClientConnected is
	 * set on a successful setup and cleared only on a disconnect, so callers reconnect lazily.
	 */
	private boolean _isInited = false;
	private boolean _isClientConnected;
	private BillingClient _billingClient;
	private PurchasesUpdatedListener _purchasesUpdatedListener;

	
	public GooglePlayBilling() {
    	
		
    }

	@Override
	public void init() {

		// Live purchase updates come through here with old=false, so they report to the current
		// pay listener.
		_purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				_onPurchasesUpdated(billingResult, purchases, false);
			}
		};
		
		// The client accepts pending purchases, but _onPurchasesUpdated acts only on PURCHASED
		// ones. A pending purchase therefore waits for a later sweep that sees it completed.
		_billingClient = BillingClient.newBuilder(SdkManager.getInstance().getActivity())
				.setListener(_purchasesUpdatedListener)
				.enablePendingPurchases()
				.build();

		_isInited = true;

		// This first sweep runs before any connection exists, so it takes the startConnection
		// branch of queryPurchases.
		queryPurchases();
	}

	@Override
	public boolean isInited() {
		return _isInited;
	}

	@Override
	public void onActivityResume() {
		// Each resume repeats the sweep. Tokens already marked handled are filtered out there, so
		// a consumed purchase is not sent again.
		queryPurchases();
	}

	/**
	 * The second argument is the Play product id here. The listener is kept in a field, so each
	 * new pay call redirects every later callback to the new listener, including callbacks for an
	 * earlier purchase still in progress.
	 */
	@Override
	public void pay(final String orderid, final String productId, final String extra, final ISDKPayListener payListener) {
		this.payListener = payListener;
		
		// With no live connection, the payment continues only from the setup callback. A failed
		// setup or a disconnect reports PAY_FAILED and shows the response code in a tip.
		if (!_isClientConnected) {
			_billingClient.startConnection(new BillingClientStateListener() {
				
				
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						_isClientConnected = true;
						doPay(orderid, productId);
					} else {
		        		onFailed(StateCode.PayStateCode.PAY_FAILED);
		        		PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_FAILED, "startConnection fail  code:"+billingResult.getResponseCode()+" msg:"+billingResult.getDebugMessage());
					}
				}
		
				@Override
				public void onBillingServiceDisconnected() {
					onFailed(StateCode.PayStateCode.PAY_FAILED);
					PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_FAILED, "GooglePlay connection interrupted, please try again");
					// Clearing the flag makes the next pay or sweep call startConnection again.
					_isClientConnected = false;
				}
			});
		} else {
			doPay(orderid, productId);
		}
		
	}
	
	/**
	 * Queries details for the single INAPP product id and launches the billing flow on the SDK
	 * activity for each detail entry returned. The purchase outcome does not come back here but
	 * through _purchasesUpdatedListener. A null or empty detail list and a failed query both
	 * report PAY_FAILED with a tip.
	 */
	private void doPay(final String orderid, String productId) {
		List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
		productList.add(
		    QueryProductDetailsParams.Product.newBuilder()
		        .setProductId(productId)
		        .setProductType(BillingClient.ProductType.INAPP)
		        .build());
		
		QueryProductDetailsParams queryProductDetailsParams =
		    QueryProductDetailsParams.newBuilder()
		        .setProductList(productList)
		        .build();
		
		_billingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
		    new ProductDetailsResponseListener() {
		        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
		        	if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
		        		if (productDetailsList != null && productDetailsList.size() > 0) {
		        			for (ProductDetails productDetails : productDetailsList) {
		        		        List<BillingFlowParams.ProductDetailsParams> productDetailInfo = new ArrayList<BillingFlowParams.ProductDetailsParams>();
		        		        productDetailInfo.add(BillingFlowParams.ProductDetailsParams.newBuilder()
		        		            .setProductDetails(productDetails)
		        		            .build());

		        		        // the order id travels as the obfuscated profile id and is read back in _handlePurchase
		        		        BillingResult billingFlowResult = _billingClient.launchBillingFlow(
		        		        	SdkManager.getInstance().getActivity(),
		    		        		BillingFlowParams.newBuilder()
		        		                .setProductDetailsParamsList(productDetailInfo)
		        		                .setObfuscatedProfileId(orderid)
		        		                .build()
		        		        );
		        		        // A failed launch is reported at once. An OK code only means the
		        		        // flow started, and the outcome is left to onPurchasesUpdated.
		        		        if (billingFlowResult.getResponseCode() !=  BillingClient.BillingResponseCode.OK) {
					        		onFailed(StateCode.PayStateCode.PAY_FAILED);
					        		PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_FAILED, "launchBillingFlow fail  code:"+billingFlowResult.getResponseCode()+" msg:"+billingFlowResult.getDebugMessage());
		        		        }
		        			}

		        		} else {
			        		onFailed(StateCode.PayStateCode.PAY_FAILED);
			        		PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_FAILED, "productDetails is null  code:"+billingResult.getResponseCode()+" msg:"+billingResult.getDebugMessage());
		        		}
		        	} else {
		        		onFailed(StateCode.PayStateCode.PAY_FAILED);
		        		PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_FAILED, "queryProductDetailsAsync fail  code:"+billingResult.getResponseCode()+" msg:"+billingResult.getDebugMessage());

		        	}
		        }
		    }
		);
	}
	

    /**
     * Shared by live updates (old=false) and sweeps (old=true). An OK code with a list hands each
     * PURCHASED entry to _handlePurchase. USER_CANCELED reports PAY_CANCEL. Any other code, and an
     * OK code with a null list, reports PAY_UNKNOWN with a tip. Failures are reported only when
     * old is false.
     */
    public void _onPurchasesUpdated(
            BillingResult billingResult, List<Purchase> purchases, boolean old) {


    	if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
            	if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    _handlePurchase(purchase, old);
            	}
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        	if (!old) {
        		onFailed(StateCode.PayStateCode.PAY_CANCEL);
        	}
        } else {
        	if (!old) {
	        	onFailed(StateCode.PayStateCode.PAY_UNKNOWN);
	        	
	        	PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_UNKNOWN, "onPurchasesUpdated fail code:"+billingResult.getResponseCode()+" msg:"+billingResult.getDebugMessage());
        	}

        }
    }
    
    /**
     * Ties the purchase to an order through its profile id. A purchase with no account identifiers
     * or no profile id is only logged and left unconsumed, so every sweep finds it again.
     */
    private void _handlePurchase(final Purchase purchase, final boolean old) {
        final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers == null || accountIdentifiers.getObfuscatedProfileId() == null) {
        	Log.w("XSDK", "old purchase originalJson:" + purchase.getOriginalJson());
        	return;
        }
        
        final String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String orderid = accountIdentifiers.getObfuscatedProfileId();
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appId);
        params.put("orderId", orderid);
        params.put("packageName", purchase.getPackageName());
        params.put("purchase", purchase.getPurchaseToken());
        
		// The server must answer with code SUCCESS before the purchase is consumed. Any other
		// code, a parse error or a network failure leaves it unconsumed for a later sweep, and for
		// a live purchase also reports a failure.
		HttpUtil.post("/order/createGooglePayOrder", params, new IHttpListener() {
			@Override
			public void onSuccess(String json) {
				try {
					Log.d("XSDK", "create pay order result:" + json);
					JSONObject root = new JSONObject(json);
					if (root.getInt("code") == ServerStateCode.SUCCESS) {
			            ConsumeParams consumeParams =
			                ConsumeParams.newBuilder()
			                    .setPurchaseToken(purchase.getPurchaseToken())
			                    .build();
			            ConsumeResponseListener listener = new ConsumeResponseListener() {
			                @Override
			                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
			                	// The token is marked handled whatever the consume response code
			                	// is, so later sweeps skip it, and the server callback follows in
			                	// every case.
			                	SdkManager.getInstance().setOrderHandled(purchaseToken);
			                	reqPayCallbackOrder(accountIdentifiers.getObfuscatedProfileId(), purchase.getPackageName(), purchaseToken, old);
			                }
			            };
			        
			            _billingClient.consumeAsync(consumeParams, listener);
					} else {
				        if (!old) {
				            GooglePlayBilling.this.onFailed(StateCode.PayStateCode.PAY_FAILED);
				            
				            PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_CONSUME_FAILED, root.optString("reason"));
				        }

					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!old) {
						GooglePlayBilling.this.onFailed(StateCode.PayStateCode.PAY_UNKNOWN);
						PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_UNKNOWN, e.getMessage());
					}
				}
			}

			@Override
			public void onFailed() {
				if (!old) {
					GooglePlayBilling.this.onFailed(StateCode.PayStateCode.PAY_FAILED);
					PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_FAILED, "connect fail");
				}
			}
		});
    }
    
    /**
     * Counts failed callback posts. It is one field on the instance, shared by every pending
     * callback, and it resets to 0 on success or once the limit is reached.
     */
    private int callbackRetries = 0;
    private void reqPayCallbackOrder(final String orderid, final String packageName, final String purchaseToken, final boolean old) {
        final String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameAppId", appId);
        params.put("orderId", orderid);
        params.put("packageName", packageName);
        params.put("purchaseToken", purchaseToken);
		HttpUtil.post("/payCallback/google", params, new IHttpListener() {
			@Override
			public void onSuccess(String json) {
				Log.d("XSDK", "reqPayCallbackOrder success");
				callbackRetries = 0;
				if (!old) {
					onSuccessCallback("");
				}
			}

			@Override
			public void onFailed() {
				// With a limit of 5, one request plus five retries are made. Failures one to five
				// raise the count from 0 to 5 and resend. The sixth failure sees 5, reports
				// PAY_REQ_GET_GOODS_FAILED for a live purchase and resets the count.
				if (callbackRetries >= 5) {
					if (!old) {
						GooglePlayBilling.this.onFailed(StateCode.PayStateCode.PAY_REQ_GET_GOODS_FAILED);
						PayManager.getInstance().showTips(StateCode.PayStateCode.PAY_REQ_GET_GOODS_FAILED, "");
					}
					callbackRetries = 0;
				} else {
					callbackRetries++;
					reqPayCallbackOrder(orderid, packageName, purchaseToken, old);
				}
			}
		});
    }
    
    
    /**
     * Sweeps owned INAPP purchases, drops tokens that SdkManager already marks handled, and passes
     * the rest to _onPurchasesUpdated with old=true, so nothing here reaches the listener. It does
     * nothing before init, and a failed connection setup ends the sweep without a report.
     */
    private void queryPurchases() {
    	
    	if (!_isInited) {
    		return;
    	}
    	
    	
		if (!_isClientConnected) {
			_billingClient.startConnection(new BillingClientStateListener() {
				
				
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						_isClientConnected = true;
						_billingClient.queryPurchasesAsync(
							QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), 
							new PurchasesResponseListener() {
							
								@Override
								public void onQueryPurchasesResponse(BillingResult billingResult,
										List<Purchase> list) {
									List<Purchase> newList = new ArrayList<Purchase>();
									// On this connect-first path, a null list skips the sweep
									// entirely.
									if (list != null) {
										for (Purchase p : list) {
											if (!SdkManager.getInstance().isOrderHandled(p.getPurchaseToken())) {
												newList.add(p);
											}
										}
	
										_onPurchasesUpdated(billingResult,newList,true);
									}
								}
							}
						);
					}
				}
		
				@Override
				public void onBillingServiceDisconnected() {
					_isClientConnected = false;
				}
			});
		} else {
			_billingClient.queryPurchasesAsync(
					QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), 
					new PurchasesResponseListener() {
					
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult,
								List<Purchase> list) {
							
							List<Purchase> newList = new ArrayList<Purchase>();
							for (Purchase p : list) {
								if (!SdkManager.getInstance().isOrderHandled(p.getPurchaseToken())) {
									newList.add(p);
								}
							}

							_onPurchasesUpdated(billingResult,newList,true);
							
						}
					}
				);
		}
    
    }
    
	private ISDKPayListener payListener;
	/**
	 * Both reporting helpers ignore a null listener. They log, rather than rethrow, any exception
	 * thrown by the game's callback, so billing callbacks keep running.
	 */
	private void onSuccessCallback(String orderInfo) {
		if (payListener != null) {
			try {
				payListener.onSuccess(orderInfo);
			} catch (Exception e) {
				Log.w("XSDK", e.getMessage());
			}
		}
	}

	private void onFailed(int code) {
		if (payListener != null) {
			try {
				payListener.onFailed(code);
			} catch (Exception e) {
				Log.w("XSDK", e.getMessage());
			}
		}
	}
}
