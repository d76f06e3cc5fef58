/*
 * Shared constants for the AGP screens: a server base address with request paths, plus integer and
 * string codes for packet types, grouping, evacuation signals and alarms. The base address and the
 * four path fields are not final, so any code can reassign them at run time and later reads see
 * the new value; every other constant is final. Several code groups reuse the same small integers,
 * so a value only has meaning next to the field it is compared with.
 */
package com.valtanor.ui.agp.config;

/**
 * agp常量管理类
 */
public class Constants {
    /**
     * 服务器地址
     */
	 public static String DOMAINURL="http://192.168.13.20";
    /**
     * agp 分机数据URL地址
     */
    public static String GET_APGDATA = "/mdcs/airBreathController/getAGPData";
    /**
     * 发出agp疏散信号URL
     */
    public static String SEND_AGPEVACUATION = "/mdcs/airBreathController/sendAGPEvacuationData";
    /**
     * 重置agp疏散信号URL
     */
    public static String SEND_RESET_AGPEVACUATION = "/mdcs/airBreathController/sendResetAGPEvacuationData";
    /**
     * 获取生命体征信息URL
     */
    public static String GET_SMTZDATA = "/mdcs/vitalSignsController/getSMTZData";

    /**
     * 默认分组
     */
    public static final int AGP_HOST_GROUP_NAME = 3;

    /**
     * 用户名ID
     */
    public static final int AGP_HOST_MEMBER_NAME = 2;

    /**
     * 终端序列号
     */
    public static final int AGP_HOST_TERMINAL_SERIAL = 1;

    /**
     * 终端是否掉线
     */
    public static final int AGP_HOST_TERMINAL_OFFLINE = 5;

    /**
     * 数据包
     */
    public static final int AGP_PACKET_ERROR = 0;// 错误
    /**
     * Packet type codes are consecutive from 0 to 7, so a code outside that range matches none of
     * them.
     */
    public static final int AGP_PACKET_BSC_POWER_LOW = 1;// 基站电池电量低
    public static final int AGP_PACKET_BSC_ONLINE = 2;// 基站上线
    public static final int AGP_PACKET_TERMINAL_OFFLINE = 3;// 终端下线
    public static final int AGP_PACKET_TERMINAL_ONLINE = 4;// 终端上线
    public static final int AGP_PACKET_TERMINAL_RELOGIN = 5;// 终端重连
    public static final int AGP_PACKET_TERMINAL_FROM_OTHERBCS = 6;// 终端从其他基站登陆
    public static final int AGP_PACKET_TERMINAL_DATA = 7;// 终端数据包

    /**
     * 终端详细信息
     */
    public static final int AGP_HOST_TERMINAL_INFO = 4;

    /**
     * 成组
     */
    public static final int GROUP_NO_CHANGED = 0;// 未成组
    public static final int GROUP_ADDED = 1;// 是否刚成组
    public static final int GROUP_CHANGED = 2;// 分组状态是否改变

    /**
     * These are strings, not ints, so they must be compared with equals against text values; ==
     * would only test identity.
     */
    public static final String NO_SIGNAL = "0";
    public static final String SIGNAL_NORMAL = "1";
    /**
     * KEY值
     */
    public static final String GROUP_NAME = "group_name";
    public static final String MEMBER_COUNT = "member_count";
    public static final String OPERATE_TYPE = "operate_type";// 操作类型

    /**
     * operate
     */
    public static final int OPERATE_SHOW_GROUPMEM = 1;// 查看分组成员
    public static final int OPERATE_SELECT_GROUPMEM = 2;// 选择分组成员
    public static final int OPERATE_ADD_GROUPMEM = 3;// 添加分组成员

    public static final int GROUP_TYPE_SYSTEM = 1;// 系统组
    public static final int GROUP_TYPE_CUSTOM = 2;// 自定义组

    /**
     * The evacuation states are 0 normal, 1 sent, 2 awaiting confirmation, 3 complete and 4 reset.
     * Value 2 is EVASIGAL_WAIT_AFFIRMED, which is declared further down rather than here.
     */
    public static final int EVASIGAL_NORMAL = 0;// 未疏散

    public static final int EVASIGAL_HAS_SEND = 1;// 点击发送

    public static final int EVASIGAL_COMPELETE = 3;// 已收到回馈消息

    public static final int EVASIGAL_RESET = 4;// 重置发送

    /**
     * HASSENDED_EVASIGAL and CANSEND_EVASIGAL are a separate pair whose values, 2 and 1, overlap
     * the EVASIGAL_ states. The two sets must not be mixed in one comparison.
     */
    public static final int HASSENDED_EVASIGAL = 2;

    public static final int CANSEND_EVASIGAL = 1;

    public static final int EVASIGAL_WAIT_AFFIRMED = 2;// 点击发送安全确认

    public static final int ALARM_NOTIFY = 1;
    public static final int NORMAL_NORTIFY = 0;

    /**
     * Alarm levels rise from 1 to 3, so a larger value means a more severe level.
     */
    public static final int ALARM_NORAL = 1;// 正常
    public static final int ALARM_YELLOW = 2;// 黄色
    public static final int ALARM_RED = 3;// 红色

    public static final String ALARM_TIMER_ACTION = "AGP_ALARM_TIMER";// 定时器广播

    /**
     * Value 1000, which is one second counted in milliseconds.
     */
    public static final int AGP_ONE_SECONDE=1000;
}
