/*
 * Checks under Robolectric that each layout named in the LAYOUTS table inflates and holds every
 * listed id as a view of the listed type. The one test reads the table line by line and finds the
 * layout through its R.layout field by name. It inflates that layout, finds each id through its
 * R.id field, and turns the short type name into a class through typeOf. Every failed inflation,
 * missing view or wrong type goes into one list, and a single assertion at the end reports all of
 * them together. Type names are resolved from strings at run time, so the table itself compiles
 * even when a listed class cannot be loaded.
 */
package com.valderen.mobiletrader

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Every layout the code inflates holds the views the code looks up in it, with the type it takes them as.
 * A plain Application hosts the test, so only the views' own classes are needed, not the app's start-up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutsTest {

    /**
     * Walks the whole table in one run and does not stop at the first problem, so one failure
     * message shows every layout and id that disagrees with the table. A layout line passes only
     * when its layout inflates and every id after it resolves to a view of the expected class or a
     * subclass of it.
     */
    @Test
    fun layoutsHoldTheViewsTheCodeLooksUp() {
        // Layouts are inflated through a wrapper carrying R.style.AppTheme, so that theme
        // attributes the layouts refer to resolve against the app's theme. The class is configured
        // with a plain Application, so the theme is applied here. The same wrapper serves every
        // line, so all layouts inflate under the same theme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // Each problem is added as one readable line, prefixed with the layout name, so the final
        // assertion message lists them all.
        val faults = ArrayList<String>()
        // A line that starts indented goes on the one before it.
        for (line in LAYOUTS.trimIndent().replace("\n    ", " ").lines()) {
            // After trimIndent drops the common eight-space indent, a continuation line begins
            // with four spaces, and replacing newline plus four spaces with one space joins it to
            // its layout line. For example, the activity_main line and the line starting with
            // main_fragment_container become one line of seven tokens. Splitting on a single space
            // then yields the layout name first and the id entries after it.
            val entries = line.split(' ')
            // The try is used as an expression, so root is a non-null View for the id checks
            // below. The catch branch leaves this layout line and never produces a value.
            val root = try {
                // Looks up the generated layout constant by its field name through reflection, so
                // the table can stay a plain string. A name with no such field throws
                // NoSuchFieldException, which the catch below records.
                val layout = R.layout::class.java.getField(entries[0]).getInt(null)
                // A FrameLayout is passed as parent so the root's layout parameters are built from
                // its layout attributes, while attachToRoot false makes inflate return the
                // layout's own root rather than the FrameLayout. Under the inflater's rules, a
                // layout whose root is a merge tag throws here, and that throw is recorded as a
                // fault.
                LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)
            } catch (e: Throwable) {
                // Catching Throwable rather than Exception also collects errors raised while a
                // custom view class loads or constructs during inflation. The fault text is the
                // layout name followed by the exception's toString, for example "fragment_about:
                // java.lang.NoSuchFieldException: fragment_about".
                faults.add("${entries[0]}: $e")
                // Without a root there is nothing to search, so the ids of this line are skipped
                // and the next layout line is checked.
                continue
            }
            // Every token after the layout name is one id check. A line holding only a layout
            // name, such as item_load_more or view_loading, therefore checks only that the layout
            // inflates.
            for (entry in entries.drop(1)) {
                // substringBefore returns the whole entry when it has no colon, so "aboutFb" gives
                // the name aboutFb and "buyAmount:EditText" gives buyAmount.
                val name = entry.substringBefore(':')
                // The name * stands for the root itself, so the root's type can be checked without
                // an id lookup, as in item_more_tv *:TextView. Otherwise findViewById searches the
                // root and its descendants and returns null when nothing in this layout has the
                // id. An id name that R.id lacks makes getField throw NoSuchFieldException, which
                // is not caught here and ends the test at once instead of being added to faults.
                val view = if (name == "*") root
                    else root.findViewById<View>(R.id::class.java.getField(name).getInt(null))
                // With no colon, substringAfter returns the default "TextView", so an untyped
                // entry must be a TextView or a subclass of it. A type name whose class cannot be
                // loaded makes Class.forName throw, and runCatching turns that into a null type.
                // For example, "buyAmount:EditText" asks typeOf for EditText, which maps to
                // android.widget.EditText.
                val type = runCatching { typeOf(entry.substringAfter(':', "TextView")) }.getOrNull()
                // The check fails in three cases: the type is null because its class would not
                // load, the view is null because the id is absent from this layout, or the view is
                // of an unrelated class. isInstance accepts subclasses, so a LinearLayout
                // satisfies ViewGroup, and an EditText or Button satisfies the default TextView.
                if (type?.isInstance(view) != true) {
                    // Reports the entry as written together with the class actually found, or
                    // "null" when the id is missing. For example, a missing aboutFb gives
                    // "fragment_about: aboutFb is null". The same text appears when the type's
                    // class would not load, even though a view was found.
                    faults.add("${entries[0]}: $entry is ${view?.javaClass?.name}")
                }
            }
        }
        // The joined faults are the assertion message, one per line, so the test passes only when
        // nothing was collected and otherwise shows every mismatch at once.
        assertTrue(faults.joinToString("\n"), faults.isEmpty())
    }

    /** The class of a short type name of the table; by name, so the table compiles before the classes do. */
    private fun typeOf(name: String): Class<*> = Class.forName(
        when (name) {
            "View", "ViewGroup", "ViewStub", "SurfaceView" -> "android.view."
            "WebView" -> "android.webkit."
            "AppCompatTextView" -> "androidx.appcompat.widget."
            "KLineChartView", "DepthMapView" -> "com.github.fujianlian.klinechart."
            "MagicIndicator" -> "net.lucode.hackware.magicindicator."
            "Banner" -> "com.youth.banner."
            "RectangleIndicator" -> "com.youth.banner.indicator."
            "DatePickerView" -> "com.valderen.mobiletrader.ui.widget.datepicker."
            "ViewfinderView" -> "com.valderen.mobiletrader.ui.zxing."
            "RTextView", "CircularProgressView", "VerificationCodeView", "AZSideBarView", "FlowItemView" ->
                "com.valderen.mobiletrader.ui.widget."
            else -> if (name.startsWith("Mex")) "com.valderen.mobiletrader.ui.widget." else "android.widget."
        } + name
    )

    /**
     * LAYOUTS is a compile-time constant raw string. Each layout line starts at the common indent,
     * and its continuation lines are indented four spaces more, which the test relies on to join
     * them. Each line is checked only against its own layout, so the same id may appear in several
     * layouts with different types, as kline_change does in fragment_asset_detail and
     * fragment_kline. A type written here must be a name typeOf maps. Any other name that does not
     * start with Mex is looked up in android.widget, for example RadioButton and SeekBar. Names
     * starting with Mex, such as MexViewPager, are looked up in
     * com.valderen.mobiletrader.ui.widget.
     */
    private companion object {
        /** Per line: a layout, then the ids looked up in it as id[:Type] (TextView when left out; * is the root). */
        const val LAYOUTS = """
        activity_main accountTab:RadioButton discoverTab:RadioButton homeTab:RadioButton mainPager:MexViewPager
            main_fragment_container:ViewGroup walletTab:RadioButton
        fragment_about aboutFb aboutPolicy aboutTele aboutTerms aboutTwitter aboutVersion:LinearLayout
            aboutVersionName
        fragment_acc_sub acc_sub_recycler_view:MexRecyclerView storeViewStub:ViewStub
        fragment_account account_bonus account_contest account_demo account_email account_help account_history
            account_mining account_mode_icon:ImageView account_real account_referral account_setting account_title
            account_welcome
        fragment_asset asset_balance asset_balance_hide:ImageView asset_balance_title asset_bonus:RelativeLayout
            asset_bonus_gif:ImageView asset_coordinator:LinearLayout asset_deposit asset_flag:ImageView
            asset_help:ImageView asset_indicator:MagicIndicator asset_transfer asset_viewpager:MexViewPager asset_withdraw
        fragment_asset_detail detail_about detail_about_txt detail_also_invested detail_buy:LinearLayout
            detail_buy_price detail_buy_sell:MexRecyclerView detail_buy_txt detail_close detail_depth:DepthMapView
            detail_depth_layout:LinearLayout detail_depth_txt detail_featured:LinearLayout detail_featured_txt detail_high
            detail_instrument:LinearLayout detail_instrument_time:LinearLayout detail_instrument_txt detail_intro
            detail_low detail_mot detail_news:LinearLayout detail_news_more detail_open detail_price
            detail_related:LinearLayout detail_sell:LinearLayout detail_sell_price detail_sell_txt
            detail_smry:LinearLayout detail_smry_txt detail_token_stub:ViewStub kline_change:RTextView
            kline_chart:KLineChartView kline_chpg:RTextView kline_full_screen:ImageView kline_main_boll kline_main_ma
            kline_main_none kline_more_layout:LinearLayout kline_sub_hide kline_sub_kdj kline_sub_macd kline_sub_rsi
            kline_time_day kline_time_hour1 kline_time_hour12 kline_time_hour2 kline_time_hour4 kline_time_hour6
            kline_time_line kline_time_min1 kline_time_min15 kline_time_min30 kline_time_min5 kline_time_month
            kline_time_more:RTextView kline_time_week
        fragment_bonus_detail amount_text lots_text percent_text:AppCompatTextView progress_view:CircularProgressView
            recycler:View status_text
        fragment_bonus_rules bonus_rules_back:View bonus_rules_deposit:View bonus_rules_deposit2:View
            buttonLayout:View scrollView:MexScrollView tvTip tvTip2
        fragment_buy_crypto buyAmount:EditText buyAmountOption1:View buyAmountOption2:View buyAmountOption3:View
            buyAmountOption4:View buyBank:LinearLayout buyBankIcon:ImageView buyBankName:RTextView buyBanner:Banner
            buyChooseCoin:LinearLayout buyCoinIcon:ImageView buyCoinName buyCoinSymbol buyConfirm
            buyCryptoRoot:LinearLayout buyCurrency buyIndicator:RectangleIndicator buyLimit buyVolumeLayout:LinearLayout
        fragment_buy_crypto_ways buy_crypto_ways_1:View buy_crypto_ways_2:View
        fragment_coin_add_address coid_addr_scan:View coin_addr_chain:View coin_addr_chain_txt:View
            coin_addr_confirm:View coin_addr_edit:EditText coin_addr_note:EditText coin_addr_tag:EditText
            coin_addr_tag_txt:View
        fragment_coin_address coin_addr_add coin_addr_list:MexRecyclerView
        fragment_coin_deposit coin_deposit_addr coin_deposit_addr_copy:RTextView coin_deposit_buy
            coin_deposit_chain_layout:LinearLayout coin_deposit_chain_txt coin_deposit_chain_type_1
            coin_deposit_chain_type_2 coin_deposit_chain_type_3 coin_deposit_chain_type_4 coin_deposit_chain_type_5
            coin_deposit_min coin_deposit_name coin_deposit_qr:ImageView coin_deposit_save:RTextView coin_deposit_tag
            coin_deposit_tag_copy:RTextView coin_deposit_tip_1 coin_deposit_tip_2 coin_deposit_tip_4
            coin_deposit_tip_erc20 coin_deposit_tips:LinearLayout
        fragment_coin_history coin_history_layout:View coin_history_recycler:MexRecyclerView
        fragment_coin_list coinBonus:RelativeLayout coinBonusGif:ImageView coinList:MexRecyclerView
            coinSideBar:AZSideBarView
        fragment_coin_record coin_demo_add_money:View coin_record_actions:View coin_record_deposit:View
            coin_record_free coin_record_layout:View coin_record_list:MexRecyclerView coin_record_locked
            coin_record_locked_title coin_record_order_margin coin_record_position_margin coin_record_top:View
            coin_record_trade coin_record_transfer coin_record_txt:View coin_record_withdraw coin_top_contract:View
        fragment_coin_transfer coin_convert_rate coin_convert_tip coin_trans_all coin_trans_amount:EditText
            coin_trans_available coin_trans_from:RTextView coin_trans_label coin_trans_name coin_trans_switch:ImageView
            coin_trans_switch_layout:RelativeLayout coin_trans_to:RTextView coin_trans_unit coin_trans_usd coin_transfer
            coin_transfer_fin_check:ImageView coin_transfer_fin_layout:RelativeLayout coin_transfer_fin_tip
            coin_transfer_fin_tip_2 coin_transfer_tip
        fragment_coin_verify coin_verify_confirm:View coin_verify_email coin_verify_email_code:EditText
            coin_verify_email_layout:View coin_verify_fund_pwd coin_verify_fund_txt:View coin_verify_ga_code:EditText
            coin_verify_ga_tip:View coin_verify_paste_ga:View coin_verify_phone coin_verify_phone_layout:View
            coin_verify_send_email_code:View coin_verify_send_sms_code:View coin_verify_sms_code:EditText
        fragment_coin_withdraw coid_wd_addr_choose:View coid_wd_addr_clear:View coid_wd_all:View coid_wd_scan:View
            coid_wd_tag_clear:View coin_wd_address:EditText coin_wd_amount:EditText coin_wd_available
            coin_wd_chain_layout:View coin_wd_chain_name:View coin_wd_chain_type_1 coin_wd_chain_type_2
            coin_wd_chain_type_3 coin_wd_chain_type_4 coin_wd_chain_type_5 coin_wd_coin_name coin_wd_coin_unit coin_wd_fee
            coin_wd_fee_unit coin_wd_receive coin_wd_tag:EditText coin_wd_tag_layout:View coin_wd_tag_txt:View coin_wd_tip
            coin_wd_withdraw:View coin_wd_withdraw_acc:SeekBar coin_wd_withdraw_acc_txt:View
        fragment_contest contest_back:View contest_mark:View contest_recycler:MexRecyclerView contest_top:View
        fragment_contest_rank rankEmail rankList:MexRecyclerView rankNetValue rankPosition rankTime
        fragment_country_list countryList:MexRecyclerView countrySideBar:AZSideBarView
        fragment_ctr_adjust ctr_adjust_all ctr_adjust_amount:EditText ctr_adjust_confirm tvAvailable tvContractName
            tvMargin tvPosition tvPositionSide tvPrice tvUnit
        fragment_ctr_close ctr_close_amount:EditText ctr_close_confirm ctr_close_market ctr_close_price:EditText
            ctr_close_price_minus:ImageView ctr_close_price_plus:ImageView ivMinusCount:ImageView ivPlusCount:ImageView
            tvCanClose tvCtrName tvPisitionSide
        fragment_ctr_detail ctrDetailAmount ctrDetailAvgPrice ctrDetailExecutedQty ctrDetailOrderId ctrDetailOrigQty
            ctrDetailPrice ctrDetailRv:MexRecyclerView ctrDetailStatus ctrDetailSymbol ctrDetailTxt ctrDetailType
        fragment_ctr_limit ctrLimitConfirm ctrLimitInputLoss:EditText ctrLimitInputProfit:EditText
            ctrLimitLossLayout:RelativeLayout ctrLimitLossMinus:ImageView ctrLimitLossPlus:ImageView
            ctrLimitProfitLayout:RelativeLayout ctrLimitProfitMinus:ImageView ctrLimitProfitPlus:ImageView ctrLimitSide
            ctrLimitSwitchLoss:ImageView ctrLimitSwitchProfit:ImageView ctrLimitSymbol
        fragment_dep_wit_done dwAmount:FlowItemView dwConfirm dwRecord dwTimeTip dwTitle:RTextView
        fragment_discover discoverCategories:LinearLayout discoverSearch:LinearLayout discoverTitle
            newsList:MexRecyclerView popAssetsLayout:LinearLayout
        fragment_expe_withdraw expeWdAll expeWdAmount:EditText expeWdTip expeWdTotal expeWdWithdraw
        fragment_forgot emailInput:MexInputEditView forgotBack:ImageView forgotNext
        fragment_id_address address_back:ImageView address_city:EditText address_code:EditText address_country
            address_next address_province:EditText address_street:EditText
        fragment_id_country country_back:ImageView country_choose country_next
        fragment_id_passport passport_back:ImageView passport_upload passport_upload_id
        fragment_id_profile profile_back:ImageView profile_day profile_first_name:EditText
            profile_gender_female:RadioButton profile_gender_male:RadioButton profile_gender_other:RadioButton
            profile_last_name:EditText profile_middle_name:EditText profile_month profile_next profile_year
        fragment_id_proof proof_back:ImageView proof_upload
        fragment_id_upload upload_back:ImageView upload_confirm upload_go:RelativeLayout upload_go2:RelativeLayout
            upload_img:ImageView upload_img2:ImageView upload_img2_reset:ImageView upload_img_reset:ImageView uploadLabel
            uploadTitle
        fragment_kline kline_asset_name kline_change:RTextView kline_change_percent:RTextView
            kline_chart:KLineChartView kline_close:ImageView kline_crypto_period_1 kline_crypto_period_2
            kline_crypto_period_3 kline_crypto_period_4 kline_main_indicator_1 kline_main_indicator_2
            kline_main_indicator_3 kline_more_layout:LinearLayout kline_period_candle kline_period_layout:LinearLayout
            kline_period_line kline_price kline_sub_hide kline_sub_indicator_1 kline_sub_indicator_2 kline_sub_indicator_3
            kline_time_more:RTextView
        fragment_language languageList:LinearLayout
        fragment_login login_back:ImageView login_code:EditText login_code_image:ImageView
            login_email:MexInputEditView login_forgot login_go login_pwd:MexInputEditView login_refresh:ImageView
            login_sign_up
        fragment_mining mining_back:ImageView mining_log mining_mark:ImageView mining_top:FrameLayout
        fragment_mining_log mexRecyclerView:MexRecyclerView miningTotalTV token_divider:View token_header:LinearLayout
            token_rv_layout:RelativeLayout
        fragment_my_bonus bonus_back:ImageView bonus_history:ImageView bonus_list:View bonus_more:LinearLayout
            bonus_more_gif:ImageView bonus_top:FrameLayout empty_text
        fragment_my_referral referralRecyclerView:MexRecyclerView referral_back:ImageView referral_id:RTextView
            referral_link:RTextView referral_mark:ImageView referral_top:FrameLayout tvMax
        fragment_position_detail position_ask_layout:LinearLayout position_ask_title position_ask_value
            position_bar_layout:LinearLayout position_bid_layout:LinearLayout position_bid_value
            position_btn_layout:LinearLayout position_close position_close_time_layout:LinearLayout
            position_close_time_title position_close_time_value position_close_type_layout:LinearLayout
            position_close_type_value position_confirm position_gross_layout:LinearLayout position_gross_txt
            position_gross_value position_id_title position_id_value position_input_loss:EditText
            position_input_profit:EditText position_leverage_value position_loss_layout:RelativeLayout
            position_loss_minus:ImageView position_loss_plus:ImageView position_loss_value position_margin_value
            position_mark_fee position_net_pl_layout:LinearLayout position_net_pl_txt position_net_pl_value
            position_open_price_title position_open_price_value position_open_time_title position_open_time_value
            position_ovfee_layout:LinearLayout position_ovfee_value position_pl_value
            position_profit_layout2:RelativeLayout position_profit_minus:ImageView position_profit_plus:ImageView
            position_profit_value position_side_icon:ImageView position_switch_loss:ImageView
            position_switch_profit:ImageView position_title_price position_title_volume position_top:LinearLayout
            position_total_value position_volume_value
        fragment_referral_list accountTitle referralHeaderLayout:LinearLayout referralLayout:LinearLayout
            referralList:MexRecyclerView referralTip
        fragment_refresh_list emptyStub:ViewStub history_list:MexRecyclerView history_refresh:MexRefreshLayout
            mcrNewsList:MexRecyclerView mryNewsList:MexRefreshLayout recyclerView:MexRecyclerView
            recycler_view:MexRecyclerView refreshLayout:MexRefreshLayout refreshList:MexRecyclerView
            refresh_layout:MexRefreshLayout refresh_list:MexRecyclerView
        fragment_register reg_back:ImageView reg_captcha:ImageView reg_code:EditText reg_email:MexInputEditView
            reg_pwd:MexInputEditView reg_pwd_confirm:MexInputEditView reg_referral:EditText reg_refresh:ImageView
            reg_register reg_sign_in reg_terms reg_terms_check
        fragment_register_code verify_back:ImageView verify_code_sent verify_code_view:VerificationCodeView
            verify_resend
        fragment_reset_fund_pwd fundPwd:MexInputEditView fundPwdConfirm fundPwdRepeat:MexInputEditView
        fragment_reset_pwd resetBack:ImageView resetConfirm resetPwd:MexInputEditView resetPwdConfirm:MexInputEditView
        fragment_scan scanBack:ImageView scanPreview:SurfaceView viewfinder:ViewfinderView
        fragment_search categoryList:LinearLayout nav_top_bar_back:ImageView scrollView:MexScrollView searchByCategory
            searchRecently search_by_category:View search_category:LinearLayout search_category_label
            search_category_list:LinearLayout search_history:LinearLayout search_input:EditText search_recently
            search_result:LinearLayout search_scroll:MexScrollView search_scroll_view:MexScrollView
        fragment_security security_email security_fund_pwd:LinearLayout security_fund_pwd_state security_phone
            security_phone_layout:LinearLayout security_pwd:LinearLayout security_verify_email:RTextView
            security_verify_google:RTextView security_verify_phone:RTextView security_verify_print:RTextView
        fragment_services services_primary_list:MexRecyclerView services_secondary_list:MexRecyclerView
        fragment_stake stake_back:ImageView stake_list:MexRecyclerView stake_my:ImageView stake_top:FrameLayout
        fragment_stake_order stake_agreement stake_all stake_amount:EditText stake_apy:FlowItemView stake_available
            stake_coin stake_confirm stake_date:FlowItemView stake_duration1 stake_duration2 stake_duration3
            stake_duration4 stake_earnings:FlowItemView stake_end_date:FlowItemView stake_icon:ImageView stake_pair
            stake_period:FlowItemView stake_pod:FlowItemView stake_redemption_date:FlowItemView stake_rv:MexRecyclerView
            stake_value_date:FlowItemView
        fragment_stake_record stake_record_content:LinearLayout stake_record_list:MexRecyclerView
        fragment_sub_help helpChat helpFaq helpVideo
        fragment_sub_history historyContract historyCrypto historyFinance
        fragment_sub_settings settingsAbout settingsLanguage settingsLogout settingsSecurity settingsVerified
            settingsVerify settingsVersion
        fragment_usd_verify coin_verify_confirm coin_verify_email_code:EditText coin_verify_email_title
            coin_verify_phone_layout:RelativeLayout coin_verify_send_email_code coin_verify_send_sms_code
            coin_verify_sms_code:EditText coin_verify_sms_title
        fragment_usd_withdraw coin_wd_addr_clear:ImageView coin_wd_address:EditText coin_wd_all
            coin_wd_amount:EditText coin_wd_available coin_wd_chain1 coin_wd_chain2 coin_wd_chain3 coin_wd_chain4
            coin_wd_chain5 coin_wd_chain_layout:LinearLayout coin_wd_chain_name coin_wd_coin_name coin_wd_coin_name3
            coin_wd_fee coin_wd_scan:ImageView coin_wd_withdraw
        fragment_usdt_deposit addressText coinNameText coin_deposit_addr_copy:View coin_deposit_save:View depositTip
            deposit_confirm:View qrImage:ImageView
        fragment_usdt_deposit_first deposit_amount_1 deposit_amount_2 deposit_amount_3 deposit_amount_4
            deposit_amount_5 deposit_amount_6 deposit_chain_1 deposit_chain_2 deposit_chain_3 deposit_next
            usdt_input_amount:EditText
        fragment_usdt_proof deposit_confirm:View deposit_sample:View upload_go:View upload_img:ImageView
            upload_img_reset:View
        fragment_verify verify_back:ImageView verify_email_code:EditText verify_email_title
            verify_google_code:EditText verify_google_layout:RelativeLayout verify_next verify_paste_ga
            verify_send_email_code verify_send_sms_code verify_sms_code:EditText verify_sms_layout:RelativeLayout
            verify_sms_title
        fragment_verify_fp fp_email fp_pwd_login fp_touch_id:ImageView
        fragment_verify_google google_auth_download google_code_input:VerificationCodeView google_key_bind:RTextView
            google_key_copy google_qr_code:ImageView google_save_qr_code google_step_2:RTextView google_step_3:RTextView
            google_steps_content_1:LinearLayout google_steps_content_2:LinearLayout google_steps_content_3:LinearLayout
            google_verify_next
        fragment_verify_phone verify_phone_back:ImageView verify_phone_code:EditText verify_phone_flag:ImageView
            verify_phone_more:ImageView verify_phone_next verify_phone_number:EditText verify_phone_prefix
            verify_phone_send_code
        fragment_verify_progress addressDoneIcon:ImageView passportDoneIcon:ImageView phoneDoneIcon:ImageView
            profileDoneIcon:ImageView progressAddress progressBack:ImageView progressPassport progressPhone
            progressProfile
        fragment_verify_pwd verifyPwdClear:ImageView verifyPwdConfirm verifyPwdField:EditText
        fragment_video_player videoBack:ImageView videoMask:View videoThumb:ImageView videoTitle:View
            videoView:VideoView
        fragment_walk_sub walk_desc walk_img:ImageView walk_sign:LinearLayout walk_sign_in:RTextView
            walk_sign_up:RTextView walk_title
        fragment_walk_through walk_indicator:MagicIndicator walk_pager:MexViewPager walk_skip:RTextView
        fragment_wallet asset_account_flag:ImageView asset_balance asset_balance_hide:ImageView asset_balance_txt
            asset_coordinator:LinearLayout asset_deposit asset_record asset_withdraw wallet_ava:FlowItemView
            wallet_ml:FlowItemView wallet_npl:FlowItemView wallet_reserved:FlowItemView
        fragment_webview navTopBarBack:ImageView progressBar:ProgressBar webviewView:WebView
        item_asset_category item_category_desc item_category_icon:ImageView item_category_num item_category_title
        item_asset_cube item_asset_change item_asset_desc item_asset_name
        item_asset_type item_asset_type_name item_asset_type_num
        item_bonus item_bonus_bg:ImageView item_bonus_claim item_bonus_pb:CircularProgressView item_bonus_required
            item_bonus_time item_bonus_value
        item_bonus_history item_bonus_history_expired item_bonus_history_pb:CircularProgressView
            item_bonus_history_pb_layout:FrameLayout item_bonus_history_pb_txt item_bonus_history_status:RTextView
            item_bonus_history_value
        item_bonus_trade item_trade_asset_name item_trade_time item_trade_volume_value
        item_btm_list item_btm_list_txt
        item_buy_channel
        item_buy_crypto
        item_buy_sell
        item_coin_address
        item_coin_trans_history item_coin_his_amount item_coin_his_date item_coin_his_type
        item_contest item_contest_bonus item_contest_num item_contest_registered item_contest_round:RTextView
            item_contest_status item_contest_time
        item_contest_sign_up item_contest_bonus item_contest_num item_contest_reg item_contest_round:RTextView
            item_contest_status
        item_country item_country_icon:ImageView item_country_name item_country_prefix
        item_crypto_pending item_crypto_pending_amount item_crypto_pending_amount_cont
            item_crypto_pending_close:ImageView item_crypto_pending_executed item_crypto_pending_executed_value
            item_crypto_pending_name item_crypto_pending_price item_crypto_pending_price_value item_crypto_pending_side
            item_crypto_pending_time
        item_ctr_detail item_ctr_detail_amount item_ctr_detail_fee item_ctr_detail_id item_ctr_detail_pnl
            item_ctr_detail_price item_ctr_detail_time item_ctr_detail_total
        item_ctr_history item_history_amount item_history_amount_cont item_history_avg item_history_avg_price
            item_history_executed item_history_executed_cont item_history_lvg item_history_name item_history_price
            item_history_price_value item_history_status item_history_time item_history_type
        item_ctr_pending item_pending_amount item_pending_amount_cont item_pending_avg item_pending_avg_price
            item_pending_close:ImageView item_pending_executed item_pending_executed_value item_pending_lvg
            item_pending_margin item_pending_margin_value item_pending_name item_pending_price item_pending_price_value
            item_pending_time
        item_ctr_position item_ctr_adjust item_ctr_avg item_ctr_avg_price item_ctr_can_close item_ctr_cc
            item_ctr_close item_ctr_index_value item_ctr_liquid item_ctr_liquid_price item_ctr_lvg item_ctr_margin_rate
            item_ctr_name item_ctr_pm item_ctr_position item_ctr_position_amount item_ctr_position_margin
            item_ctr_position_value item_ctr_pv item_ctr_return_rate item_ctr_share:ImageView item_ctr_stop_loss
            item_ctr_upnl item_ctr_upnl_value
        item_dep_wit_record item_record_amount item_record_status_value item_record_time_value item_record_type
        item_earning_usd item_earning_usd_amount item_earning_usd_email item_earning_usd_time
        item_finance_history item_fin_history_name item_fin_history_pl item_fin_history_pl_value item_fin_history_rate
            item_fin_history_rate_value item_fin_history_side item_fin_history_time item_fin_history_time_value
        item_finance_pending item_fin_pending_close:ImageView item_fin_pending_name item_fin_pending_price item_fin_pending_price_value
            item_fin_pending_quantity item_fin_pending_quantity_value item_fin_pending_side item_fin_pending_time item_fin_pending_time_value
        item_finance_position item_fin_position_close:ImageView item_fin_position_gross_value
            item_fin_position_margin_level item_fin_position_name item_fin_position_rate_value
            item_fin_position_share:ImageView item_fin_position_side
        item_financial_header financial_am financial_approval financial_ava_margin financial_bonus:View
            financial_margin_level financial_ml financial_netvalue financial_nv financial_pft financial_profit
            financial_reserved_margin financial_rm financial_tm financial_total_margin financial_trade:View
        item_header_title item_header_title
        item_load_more
        item_more_tv *:TextView
        item_my_staking item_staking_amount item_staking_apy item_staking_end item_staking_icon:ImageView
            item_staking_name item_staking_period item_staking_rewards item_staking_status item_staking_yield
        item_news item_news_img:ImageView item_news_source item_news_title
        item_notice
        item_rank
        item_referral
        item_reward_list item_reward_list_name item_reward_list_time item_reward_list_token
        item_show_more
        item_single_tv item_tv
        item_stake item_stake_apy item_stake_body:View item_stake_dur_1 item_stake_dur_2 item_stake_dur_3
            item_stake_dur_4 item_stake_name item_stake_pic:ImageView
        item_sub_account_header item_filter item_title item_value
        item_video item_video_cover:ImageView item_video_title
        item_watch_list item_watch_list_desc item_watch_list_icon:ImageView item_watch_list_name
            item_watch_list_up_down:RTextView item_watch_list_value
        view_alert_dialog dialog_alert_content dialog_alert_title dialog_btn_left dialog_btn_right
            dialog_btn_split:View
        view_bonus_claim_dialog dialog_bonus_bg:ImageView dialog_bonus_claim:View dialog_bonus_got
        view_bonus_dialog dialog_bonus_close:View
        view_btm_in_dialog view_btm_cancel view_btm_recycler:MexRecyclerView
        view_claim_dialog dialog_claim_ok:View
        view_date_picker_dialog datepicker:DatePickerView datepicker_cancel datepicker_confirm
        view_disclaimer dis_check dis_close:View dis_content dis_go
        view_error error_layout:View errorMessage
        view_explain explain_ok:View explain_text explain_title
        view_fp_verify_dialog fp_verify_cancel fp_verify_fail
        view_input_check input_clear:ImageView input_edit:EditText input_error_ok:ImageView input_show_hide:ImageView
        view_loading
        view_proof_sample proof_close:ImageView
        view_refresh_header
        view_select_picture select_blank:View select_camera:View select_cancel:View select_photo:View
        view_share share_asset share_bonus share_code share_img:ImageView share_lvg:RTextView share_open share_percent
            share_present share_qr_code:ImageView share_side:RTextView share_txt
        view_sign_up_dialog dialog_sign_up_ok:View dialog_sign_up_tip
        view_token_info token_desc token_explore token_max_supply token_name token_publish_time token_turnover
            token_website token_white_paper
        view_update update_close:View update_content update_download:View update_play:View
        """
    }
}
