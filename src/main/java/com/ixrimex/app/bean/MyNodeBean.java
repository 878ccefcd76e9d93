/*
 * Describes one node of an organization and vehicle tree. A node links to its parent in two
 * separate ways: by the pId string and by the parentNode reference. Both constructors copy name
 * into sourceName, so setName can change the shown name while sourceName keeps the first value
 * unless setSourceName is called. isParent starts true and the short constructor leaves it that
 * way, while the long constructor sets it along with the leaf display fields. Fields that a
 * constructor does not set stay null, 0 or false until their setters run.
 */
package com.ixrimex.app.bean;

public class MyNodeBean {

    private String id;
    /**
     * The parent's id as a string; getPid and setPid read and write it under that spelling.
     */
    private String pId;
    private String name;

    private int childOnlineImg;//1表示在线、0表示离线
    private String childText;//叶子节点右边文字显示、车辆显示车牌号，终端显示终端号
    private String childOnlineTxt;//叶子节点下部文字显示、车辆显示车型及在线状态，终端显示终端类型及在线状态
    private int childSignal;//1表示信号强、0表示信号弱
    /**
     * Defaults to true, so a node built with the three-argument constructor counts as a parent.
     */
    private boolean isParent = true;

    private boolean onlineTrue;//仅作用于车辆： 0：不在线、1：在线
    private int totalCars;//仅作用于组织：组织下所有车辆数
    private int onlineCars;//仅作用于组织：组织下所有在线车辆数

    /**
     * Stays null until setCarInfo is called.
     */
    private CarInfo carInfo = null;
    /**
     * Direct object link to the parent, kept apart from pId and not set by either constructor.
     */
    private MyNodeBean parentNode = null;
    /**
     * Keeps the name given at construction, so it survives later calls to setName.
     */
    private String sourceName;

    public MyNodeBean(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.sourceName = name;
    }

    public MyNodeBean(String id, String pId, String name, boolean isParent, int childOnlineImg,
                      String childOnlineTxt, int childSignal) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.sourceName = name;
        this.isParent = isParent;
        this.childOnlineImg = childOnlineImg;
        this.childOnlineTxt = childOnlineTxt;
        this.childSignal = childSignal;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pId;
    }

    public void setPid(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChildOnlineImg() {
        return childOnlineImg;
    }

    public void setChildOnlineImg(int childOnlineImg) {
        this.childOnlineImg = childOnlineImg;
    }


    public String getChildText() {
        return childText;
    }

    public void setChildText(String childMsg) {
        this.childText = childMsg;
    }

    public String getChildOnlineTxt() {
        return childOnlineTxt;
    }

    public void setChildOnlineTxt(String childOnlineTxt) {
        this.childOnlineTxt = childOnlineTxt;
    }

    public int getChildSignal() {
        return childSignal;
    }

    public void setChildSignal(int childSignal) {
        this.childSignal = childSignal;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public boolean isOnlineTrue() {
        return onlineTrue;
    }

    public void setOnlineTrue(boolean onlineTrue) {
        this.onlineTrue = onlineTrue;
    }

    public int getTotalCars() {
        return totalCars;
    }

    public void setTotalCars(int totalCars) {
        this.totalCars = totalCars;
    }

    public int getOnlineCars() {
        return onlineCars;
    }

    public void setOnlineCars(int onlineCars) {
        this.onlineCars = onlineCars;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public MyNodeBean getParentNode() {
        return parentNode;
    }

    public void setParentNode(MyNodeBean parentNode) {
        this.parentNode = parentNode;
    }
}
