/*
 * Holds the app's constants: the signing key that HttpUtil.init takes, two short aliases, the
 * external storage path and the server endpoints. Most endpoints are the base httpurl plus
 * "/organization?c=" or "/family?c=" and a command code, and only that code tells them apart. The
 * three family URLs at the top use a fixed host of their own and ignore httpurl. httpurl comes
 * from the organization.httpurl system property, read once when the class is first initialised.
 */
package com.velvifen.android.organization.util;

import android.os.Environment;

/**
 * Fields built from httpurl are not compile-time constants, so they are set in textual order at
 * class initialisation. httpurl must therefore stay declared above them, or each would begin with
 * "null".
 */
public class ConfigString {


    /**
     * A static final String set from a literal is a compile-time constant. It is inlined into
     * callers such as XieTongTwoFragment, so they must be recompiled after a change, and reading
     * it does not initialise this class.
     */
    public static final String key = "YOUR_SIGNING_KEY";
    /**
     * These are also literal constants, inlined the same way, and no other field here depends on
     * them.
     */
    public static final String PAlias = "op";
    public static final String TestAlias = "ot";

    /**
     * Read from Environment when the class initialises, which happens on first use of any field
     * that is not a literal constant, such as an endpoint URL. A later change of the storage path
     * is not seen here.
     */
    public final static String EnvironmentSdCard = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    //文章评论
    public static final String TALKEXPERTRE = "http://192.168.1.101:8080/service-family/family?c=c27";

    //咨询
    public static final String ADVISORY = "http://192.168.1.101:8080/service-family/family?c=c26";

    //评论
    public static final String TALKEXPERTSEND = "http://192.168.1.101:8080/service-family/family?c=c38";

    // The setting organization.httpurl points the app at another server (tests: the stand-in).
    private static String httpurl = System.getProperty("organization.httpurl", "http://organization.example:822/service-organization");

    //我的
    public static final String MINE = httpurl + "/organization?c=o01";

    //首页
    public static final String HOME = httpurl + "/organization?c=o02";

    //登录
    public static final String LOGIN = httpurl + "/organization?c=o03";
    //注册
    public static final String REGISTER = httpurl + "/organization?c=o04";
    //修改密码
    public static final String CHANGE_PASSWORD = httpurl + "/organization?c=o05";
    //忘记密码
    public static final String FORGET_PASSWORD = httpurl + "/organization?c=o06";
    //意见反馈
    public static final String COMMIT_FEEDBACK = httpurl + "/organization?c=o07";

    //退出登录
    public static final String EXIT_LOGIN = httpurl + "/organization?c=o08";
    //知识讲座
    public static final String DICTIONARY = httpurl + "/organization?c=o09";

    //知识讲座详情
    public static final String DICTIONARY_DETAIL = httpurl + "/organization?c=o10";

    //我的收藏
    public static final String MYCOLLECT = httpurl + "/organization?c=o19";

    //病历上传
    public static final String MEDICALRECORD = httpurl + "/organization?c=o12";

    //健康宣教
    public static final String COMMENT = httpurl + "/organization?c=o13";

    //案例浏览
    public static final String CASEBROWSE = httpurl + "/organization?c=o16";

    //健康咨询
    public static final String ADVISORYLIST = httpurl + "/organization?c=o17";

    //文章评论
    public static final String OTALKEXPERT = httpurl + "/organization?c=o26";

    //文章评论回复
    public static final String SUBMITEXPERT = httpurl + "/organization?c=o27";

    //已读状态接口
    public static final String ENDEXPERT = httpurl + "/organization?c=o29";

    //获取用户信息
    public static final String GET_USERINFO = httpurl + "/organization?c=o22";

    //修改个人信息
    public static final String CHANGE_USERINFO = httpurl + "/organization?c=o23";

    //评论详情
    public static final String COMMENTDETAIL = httpurl + "/organization?c=o24";

    //我的消息
    public static final String MYMESSAGE = httpurl + "/organization?c=o30";

    //提交我的消息
    public static final String SUBMITMYMESSAGE = httpurl + "/organization?c=o25";

    //我的患者
    public static final String MYPATIENT = httpurl + "/organization?c=o28";

    //获取各个医生回复
    public static final String GAINDIARY = httpurl + "/organization?c=o18";

    //提交健康咨询
    public static final String SUBMIT = httpurl + "/organization?c=o32";

    //案例详情
    public static final String BIGMAN = httpurl + "/organization?c=o14";

    //咨询列表已读
    public static final String ADVISORYLIST_READ = httpurl + "/organization?c=o31";

    //团体页面
    public static final String COMMUNITY_LIST = httpurl + "/organization?c=o33";
    //聊天内容
    public static final String SENDTALK = httpurl + "/organization?c=o34";

    //对聊天的评论
    public static final String SENDCOMMENT = httpurl + "/organization?c=o35";

    //对聊天的评论列表
    public static final String COMMENTLIST = httpurl + "/organization?c=o36";

    //慢病款
    public static final String CASESHARED = httpurl + "/organization?c=o45";

    //补充慢病款
    public static final String SUBMIT_CASESHARED = httpurl + "/organization?c=o46";

    //绑定
    public static final String BINDING = httpurl + "/organization?c=o15";

    //知识库列表
    public static final String KNOWLEDGELIST = httpurl + "/organization?c=o11";

    //点赞
    public static final String THUMBS = httpurl + "/organization?c=o20";

    //保存
    public static final String SAVA = httpurl + "/organization?c=o21";

    /**
     * Like its neighbours, this is resolved from httpurl once at class initialisation, so changing
     * the system property afterwards leaves the URL unchanged.
     */
    public static final String GETMESSAGEINFO = httpurl + "/organization?c=o37";

    //发起会诊
    public static final String CONSULTATION = httpurl + "/organization?c=o38";

    //我请的医生
    public static final String MYDOCTOR = httpurl + "/organization?c=o39";

    //邀请医生会诊
    public static final String INVITEDOCTOR = httpurl + "/organization?c=o40";

    //当前患者病情
    public static final String CURRENTPATIENT = httpurl + "/organization?c=o41";

    //系统医生列表
    public static final String SYSTEMDOCTOR = httpurl + "/organization?c=o42";

    //提交讨论组列表
    public static final String SUBMITDISCUSSION = httpurl + "/organization?c=o43";

    //讨论组列表
    public static final String DISCUSSIONLIST = httpurl + "/organization?c=o44";



    //是否有审核权限
    public static final String ISSPONSOR = httpurl + "/organization?c=o47";

    //邀请我的病人会诊
    public static final String INVITEMYPATIENT = httpurl + "/organization?c=o48";

    //诊疗的医生
    public static final String ZHENLIAODOCTOR = httpurl + "/organization?c=o49";

    /**
     * No two organization fields share a command code, so no two of them hold the same URL; a new
     * endpoint needs a code not used above.
     */
    public static final String MINEPATIENT = httpurl + "/organization?c=o50";

    //图文
    public static final String GETSINGLEINFO = httpurl + "/organization?c=o51";

    //获取讨论组列表
    public static final String GETDISCUSSIONLIST = httpurl + "/organization?c=o52";

    //团体页面
    public static final String COMMUNITYOPEN = httpurl + "/organization?c=o54";

    //方法库列表
    public static final String METHODLIBRARYLIST = httpurl + "/organization?c=o55";

    //团体点赞
    public static final String THUMBSUP = httpurl + "/family?c=c06";
    //收藏
    public static final String SAVE = httpurl + "/family?c=c07";
    //我的测评列表查询(精心护理)
    public static final String MYASSESS = httpurl + "/family?c=c20";

    //测评主题列表查询(精心护理)
    public static final String ASSESSEVALUATION = httpurl + "/family?c=c09";

    //提交用户总分值
    public static final String SUBMITEVALUATION = httpurl + "/family?c=c10";

    //字典接口
    public static final String SEARCHSIGN = httpurl + "/family?c=c24";

    //专家服务
    public static final String EXPERTADVICE = httpurl + "/family?c=c25";

    //历史咨询
    public static final String HISTORYADVICE = httpurl + "/family?c=c13";

    /**
     * This sits under "/family" on the httpurl host, unlike COMMUNITY_LIST and COMMUNITYOPEN,
     * which use "/organization" codes.
     */
    public static final String COMMUNITY = httpurl + "/family?c=c35";

    //健康档案
    public static final String FAMILYHEALTH = httpurl + "/family?c=c29";

    //找医生点击地域接口
    public static final String NAVIGATION = httpurl + "/family?c=c14";

    //所有机构接口
    public static final String CITYORG = httpurl + "/family?c=c15";
    //心理测评列表接口
    public static final String BIBLE = httpurl + "/family?c=c37";
    //意见反馈
    public static final String FEEDBACK = httpurl + "/family?c=c11";


}
