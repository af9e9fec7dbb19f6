package com.talrolia.ezgc;

public final class R {

	public static final class string {
		public static final int visit_tag = 0x7f0b0122;
		
		public static final int visit_record_subject = 0x7f0b018b;
		public static final int visit_record_subject_end = 0x7f0b0124;
		
		public static final int visit_record_mine = 0x7f0b014f;
		
		public static final int visit_record_interest = 0x7f0b019a;
		
		public static final int visit_record_disinterest = 0x7f0b019b;
		
		public static final int visit_record_feasibility = 0x7f0b019d;
		
		public static final int visit_record_img_max = 0x7f0b019e;
		
		public static final int visit_record_next_content = 0x7f0b0199;
		
		public static final int visit_record_next_time = 0x7f0b0198;
		
		public static final int visit_record_status = 0x7f0b0195;
		
		public static final int visit_search_owner_hint = 0x7f0b01a4;
		
        public static final int voice_length = 0x7f0b032b;
	    public static final int voice_size = 0x7f0b032c;
	    public static final int voice_download_fail = 0x7f0b0328;
	    public static final int visit_record_dialog_title = 0x7f0b02e2;
	    public static final int xunzhi_popwindow = 0x7f0b03a7;
		
		public static final int voice_max_input_text = 0x7f0b0464;
		public static final int work_report_add_title = 0x7f0b0237;
		public static final int workflow_detail_btn = 0x7f0b0216;
		public static final int workflow_detail_title = 0x7f0b0217;
		public static final int work_report_type_my = 0x7f0b0234;
		public static final int work_report_type_reading = 0x7f0b0233;
		public static final int write_comment = 0x7f0b021f;
		public static final int work_report = 0x7f0b0221;
		
		public static final int xmpp_conn_error = 0x7f0b0030;
		
		
	}

	public static final class style {
		public static final int SHStyle = 0x7f0c0002;

		public static final int dialog = 0x7f0c0003;

		public static final int loading_dialog_animation = 0x7f0c0001;

		public static final int loading_trans = 0x7f0c0000;
		
		public static final int loading_small = 0x7f0c0006;
		
		/**
		 * fmcg style proxy start
		 */
		public static final int fmcg_visit_21 = 0x7f0c0007;
		public static final int fmcg_visit_24 = 0x7f0c0008;
		public static final int fmcg_visit_history = 0x7f0c0009;
		public static final int fmcg_findshop_seach = 0x7f0c000a;
		public static final int fmcg_shoplist_title = 0x7f0c000b;
		public static final int fmcg_shoplist_content = 0x7f0c000c;
		public static final int fmcg_shopinfo_blue_stl = 0x7f0c000d;
		public static final int fmcg_shopinfo_black_stl = 0x7f0c000e;
		public static final int fmcg_shopinfo_edit_black_stl = 0x7f0c000f;
		public static final int fmcg_shopinfo_text_stl = 0x7f0c0010;
		public static final int fmcg_shopinfo_hint_stl = 0x7f0c0011;
		public static final int fmcg_shopinfo_title_stl = 0x7f0c0012;
		public static final int fmcg_visit_item = 0x7f0c0013;
		public static final int fmcg_download = 0x7f0c0014;
		public static final int fmcg_progress_bar_style = 0x7f0c0015;
		public static final int fmcg_summary_dialog = 0x7f0c0016;
		public static final int list_item_font1 = 0x7f0c0017;
		public static final int list_item_font2 = 0x7f0c0018;
		public static final int list_item_title = 0x7f0c0019;
		/**
		 * fmcg style proxy end
		 */

		public static final int copy_title = 0x7f0c001a;
		/**
		 * crm style proxy start
		 */
		public static final int crm_blue_stl = 0x7f0c001b;
		public static final int crm_black_stl = 0x7f0c001c;

		public static final int SpeechApiWindowTitle = 0x7f0c0004;
		public static final int SpeechApiPreferenceCategory = 0x7f0c0005;
		
		/**
		 * speech style proxy start
		 */
		public static final int applicationTheme = 0x7f0c0021;

		/**
		 * Theme for speech api preference activity
		 */

		public static final int SpeechApiPreferenceTheme = 0x7f0c0022;
		
		public static final int AppTheme = 0x7f0c001e;

		public static final int AppBaseTheme = 0x7f0c001d;
		
		public static final int tb_textview_style = 0x7f0c0020;
		public static final int tb_edit_style = 0x7f0c001f;
	}
	
	public static final class styleable {
		  public static final int[] Gallery1 = { 0x101004c };
		   
		  public static final int SmoothButton_transitionDrawable = 0;
		  public static final int SmoothButton_transitionDrawableLength = 1;
		  public static final int SmoothButton_transitionTextColorUp = 2;
		  public static final int SmoothButton_transitionTextColorDown = 3;
		   
		  public static final int[] SmoothButton = { 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b };
		  public static final int Gallery1_android_galleryItemBackground=0;
		  public static final int Switcher_animationDuration=0;
		  public static final int Switcher_idleTimeout=1;
		  public static final int Switcher_decreaseButton=2;
		  public static final int Switcher_increaseButton=3;
		  public static final int Panel_animationDuration=0;
		  public static final int Panel_position=1;
		  public static final int Panel_handle=2;
		  public static final int Panel_content=3;
		  public static final int Panel_linearFlying=4;
		  public static final int Panel_weight=5;
		  public static final int Panel_openedHandle=6;
		  public static final int Panel_closedHandle=7;
		  public static final int[] Switcher = { 0x7f010000, 0x7f01000c, 0x7f01000d, 0x7f01000e };
		  public static final int[] Panel = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };
		  

		/**
		 * declare custom theme attrs
		 */
		public static final int CustomSpinner_okBtnStr=0;
		public static final int CustomSpinner_cancelBtnStr=1;
		public static final int CustomSpinner_title=2;
		public static final int CustomSpinner_spinnerDrawable=3;
		public static final int CustomSpinner_spinnerList=4;
		public static final int CustomSpinner_spinnerListv=5;
		public static final int[] CustomSpinner = { 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014 };
	}
	
	public static final class xml {
		public static final int preference_iat = 0x7f050000;
	}
	
}
