package com.evrotia.bookv4.ad;

public class ApiReBean {
  public String imgurl;//图片地址
  public String gotourl;//跳转地址
  public String count_url;//曝光数统计地址
  public String click_url;//点击数统计地址
  public String type;//广告类型

  public String info_id;//sdk类广告的id
  public String slot_id;//栏位id
  public String title;//标题

  public int auto_enter;//自动进入时间
  public int display_num;//显示次数
  public int show_frequency;  //显示频率
  public int start_chapter; //开始显示的章节


  public boolean is_invalid_click;//是否开启无效点击拦截
  public int invalid_click;  //最大点击数
  public int ad_shutdown;    //广告停止展示开关
  public int protection_time; //点击广告的时间间隔
}
