/*
 * Reuses the whole condo payment screen and swaps only its two hooks, so the URL, every status
 * check and the success navigation all follow the house transaction and the house flow's next
 * screen.
 */
package com.cylatra.tipapp.fire.module.house;

import com.cylatra.tipapp.fire.module.condo.fire_condo_buyinsure_scr008_page;
import com.cylatra.tipapp.service.common.Session;

/**
 * Payment screen of the house flow, started by scr006 after confirmBuy: the condo flow's payment
 * screen for HouseTransactionId; once payment/status reads "Y" the flow goes on to scr010_1.
 */
public class fire_house_buyinsure_scr008_page extends fire_condo_buyinsure_scr008_page {

    @Override
    protected String transactionId() {
        return Session.HouseTransactionId;
    }

    @Override
    protected Class<?> nextPage() {
        return fire_house_buyinsure_scr010_1_page.class;
    }
}
