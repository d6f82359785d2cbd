package com.evrotia.bookv4.ad;

public class ApiContentBean {

  private NewUserBagListBean newUserBagList;
  private String status;

  public NewUserBagListBean getNewUserBagList() {
    return newUserBagList;
  }

  public void setNewUserBagList(NewUserBagListBean newUserBagList) {
    this.newUserBagList = newUserBagList;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public static class NewUserBagListBean {

    private String image;
    private String resourceAddress;
    private String type;
    private String title;
    private String description;
    private String info_id;
    private String slot_id;
    private int auto_enter;
    private int display_num;
    private int show_frequency;
    private int start_chapter;
    private boolean is_invalid_click;
    private int invalid_click;
    private int ad_shutdown;
    private int protection_time;
    public int getAuto_enter() {
      return auto_enter;
    }

    public void setAuto_enter(int auto_enter) {
      this.auto_enter = auto_enter;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getImage() {
      return image;
    }

    public void setImage(String image) {
      this.image = image;
    }

    public String getResourceAddress() {
      return resourceAddress;
    }

    public void setResourceAddress(String resourceAddress) {
      this.resourceAddress = resourceAddress;
    }

    public boolean isIs_invalid_click() {
      return is_invalid_click;
    }

    public void setIs_invalid_click(boolean is_invalid_click) {
      this.is_invalid_click = is_invalid_click;
    }

    public int getInvalid_click() {
      return invalid_click;
    }

    public void setInvalid_click(int invalid_click) {
      this.invalid_click = invalid_click;
    }

    public int getAd_shutdown() {
      return ad_shutdown;
    }

    public void setAd_shutdown(int ad_shutdown) {
      this.ad_shutdown = ad_shutdown;
    }

    public int getProtection_time() {
      return protection_time;
    }

    public void setProtection_time(int protection_time) {
      this.protection_time = protection_time;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getInfo_id() {
      return info_id;
    }

    public void setInfo_id(String info_id) {
      this.info_id = info_id;
    }

    public String getSlot_id() {
      return slot_id;
    }

    public void setSlot_id(String slot_id) {
      this.slot_id = slot_id;
    }

    public int getDisplay_num() {
      return display_num;
    }

    public void setDisplay_num(int display_num) {
      this.display_num = display_num;
    }

    public int getShow_frequency() {
      return show_frequency;
    }

    public void setShow_frequency(int show_frequency) {
      this.show_frequency = show_frequency;
    }

    public int getStart_chapter() {
      return start_chapter;
    }

    public void setStart_chapter(int start_chapter) {
      this.start_chapter = start_chapter;
    }
  }
}
