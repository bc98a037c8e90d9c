/*
 * Holds the server endpoint urls as static strings, built once when the class is first used by
 * appending a handler file name to the AppHost address read from the app's string resources.
 * Nothing joins the two parts with a separator, so the NetAddress resource must end with one. The
 * fields are not compile-time constants, so other classes read them at run time rather than
 * holding their own copies.
 */
package com.TelnoFen.node.util;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;

/**
 * Server addresses. Every endpoint is AppHost + "<Name>.ashx"; relative image paths from the
 * server are appended to AppHost as well.
 */
public class Constants {

    /**
     * Must stay the first field: every other field reads it during static initialisation, which
     * runs in declaration order. If AppData.getResources() fails here, the first use of Constants
     * throws ExceptionInInitializerError and each later use throws NoClassDefFoundError.
     */
    public static final String AppHost = AppData.getResources().getString(R.string.NetAddress);

    /**
     * The text after AppHost is the handler path the request goes to. Renaming a field changes no
     * request, while changing the string changes the url.
     */
    public static final String AddComNode = AppHost + "AddComNode.ashx";
    public static final String CheckUserName = AppHost + "CheckUserName.ashx";
    public static final String DeleteDynamice = AppHost + "DeleteDynamice.ashx";
    public static final String DeleteNote = AppHost + "DeleteNote.ashx";
    public static final String DeleteSeek = AppHost + "DeleteSeek.ashx";
    public static final String EmailSender = AppHost + "EmailSender.ashx";
    public static final String InputAccept = AppHost + "InputAccept.ashx";
    public static final String InputDynamic = AppHost + "InputDynamic.ashx";
    public static final String InputPraise = AppHost + "InputPraise.ashx";
    public static final String InputSeek = AppHost + "InputSeek.ashx";
    public static final String InputTask = AppHost + "InputTask.ashx";
    public static final String JsonAccept = AppHost + "JsonAccept.ashx";
    public static final String JsonAllUser = AppHost + "JsonAllUser.ashx";
    public static final String JsonDynamicList = AppHost + "JsonDynamicList.ashx";
    public static final String JsonDynamicTaskList = AppHost + "JsonDynamicTaskList.ashx";
    /**
     * JsonDynamice and DeleteDynamice end in Dynamice while InputDynamic and JsonDynamicList do
     * not; each string has to match the handler name exactly as the server uses it.
     */
    public static final String JsonDynamice = AppHost + "JsonDynamice.ashx";
    public static final String JsonFriend = AppHost + "JsonFriend.ashx";
    public static final String JsonFriendFilter = AppHost + "JsonFriendFilter.ashx";
    public static final String JsonNote = AppHost + "JsonNote.ashx";
    public static final String JsonNoteNum = AppHost + "JsonNoteNum.ashx";
    public static final String JsonTask = AppHost + "JsonTask.ashx";
    public static final String JsonTaskFilter = AppHost + "JsonTaskFilter.ashx";
    public static final String JsonTaskInfo = AppHost + "JsonTaskInfo.ashx";
    public static final String JsonTaskList = AppHost + "JsonTaskList.ashx";
    public static final String JsonTaskTitle = AppHost + "JsonTaskTitle.ashx";
    public static final String JsonUserInfo = AppHost + "JsonUserInfo.ashx";
    public static final String JsonUserInfoJ = AppHost + "JsonUserInfoJ.ashx";
    public static final String LoginUserCheck = AppHost + "LoginUserCheck.ashx";
    public static final String NodeZeroOneCheckUser = AppHost + "NodeZeroOneCheckUser.ashx";
    public static final String PostNewUser = AppHost + "PostNewUser.ashx";
    public static final String ProcessAccept = AppHost + "ProcessAccept.ashx";
    public static final String ProcessAcceptAll = AppHost + "ProcessAcceptAll.ashx";
    public static final String ProcessFriend = AppHost + "ProcessFriend.ashx";
    public static final String RetTimer = AppHost + "RetTimer.ashx";
    public static final String SAddComProc = AppHost + "SAddComProc.ashx";
    public static final String SComUserList = AppHost + "SComUserList.ashx";
    /**
     * SDelMan1 and SDelMan2 point at two separate handlers; the digit is part of the path.
     */
    public static final String SDelMan1 = AppHost + "SDelMan1.ashx";
    public static final String SDelMan2 = AppHost + "SDelMan2.ashx";
    public static final String SGiftInfo = AppHost + "SGiftInfo.ashx";
    public static final String SGiftList = AppHost + "SGiftList.ashx";
    public static final String SGiveMoney = AppHost + "SGiveMoney.ashx";
    public static final String SInputMoneyRecord = AppHost + "SInputMoneyRecord.ashx";
    public static final String SInputUserVIP = AppHost + "SInputUserVIP.ashx";
    public static final String SMRecordList = AppHost + "SMRecordList.ashx";
    public static final String SModiCarCode = AppHost + "SModiCarCode.ashx";
    public static final String SModiCompany = AppHost + "SModiCompany.ashx";
    public static final String SModiHouse = AppHost + "SModiHouse.ashx";
    public static final String SModiMT = AppHost + "SModiMT.ashx";
    public static final String SModiManCode = AppHost + "SModiManCode.ashx";
    public static final String SModiPwd = AppHost + "SModiPwd.ashx";
    public static final String SModiUserHead = AppHost + "SModiUserHead.ashx";
    public static final String SModiUserInfo = AppHost + "SModiUserInfo.ashx";
    public static final String SRetCompany = AppHost + "SRetCompany.ashx";
    public static final String SRetGrade = AppHost + "SRetGrade.ashx";
    public static final String SRetIndustry = AppHost + "SRetIndustry.ashx";
    public static final String SRetSociety = AppHost + "SRetSociety.ashx";
    public static final String SRetUserInfo = AppHost + "SRetUserInfo.ashx";
    public static final String SRetUserMoney = AppHost + "SRetUserMoney.ashx";
    public static final String SRetVIPInfo = AppHost + "SRetVIPInfo.ashx";
    public static final String SSetPram = AppHost + "SSetPram.ashx";
    public static final String SUpdateCompanyUser = AppHost + "SUpdateCompanyUser.ashx";
    public static final String UpdateNoteState = AppHost + "UpdateNoteState.ashx";
    public static final String WarnOf = AppHost + "WarnOf.ashx";

    /**
     * 图片上传
     */
    public static final String UploadUrl = AppHost + "UploadPicture.ashx";
    /**
     * In the upload group the field names do not repeat the handler name: UploadUrl, for example,
     * goes to UploadPicture.ashx. Search by the path text when tracing a request.
     */
    public static final String AvatarUploadUrl = AppHost + "UploadAvatar.ashx";
    public static final String McUploadUrl = AppHost + "UploadManCode.ashx";
    public static final String CarUploadUrl = AppHost + "UploadCarCode.ashx";
    public static final String HouseUploadUrl = AppHost + "UploadHouse.ashx";
    /**
     * Like every field here, this is fixed when the class loads. Changing the host means changing
     * the NetAddress resource, not these strings.
     */
    public static final String CompanyUploadUrl = AppHost + "UploadCompany.ashx";
}
