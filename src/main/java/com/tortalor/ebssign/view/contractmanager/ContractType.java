package com.tortalor.ebssign.view.contractmanager;

/**
 * 合同类型
 */
public class ContractType {
    /**
     * 草稿
     */
    public static final int DRAFT = 0;

    /**
     * 待对方确认
     */
    public static final int OTHER_CONFIRM = 1;

    /**
     * 待我确认
     */
    public static final int MY_CONFIRM = 2;

    /**
     * 待对方签署
     */
    public static final int OTHER_SIGN = 3;

    /**
     * 待我签署
     */
    public static final int MY_SIGN = 4;

    /**
     * 已完成
     */
    public static final int COMPLETE = 5;

    /**
     * 其他
     */
    public static final int OTHER = 6;

    /**
     * 查看合同
     */
    public static final int LOOK_CONTRACT = 10;

    /**
     * 模板合同
     */
    public static final int TEMPLATE_CONTRACT = 20;
}
