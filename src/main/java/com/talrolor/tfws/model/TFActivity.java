/*
 * Holds one activity record that ORMLite persists to the tb_tfactivity table, together with extra
 * values that live only in memory. Data enters through ParseFromJSonObj, which fills the stored
 * columns from a JSON object, or through the setters. ORMLite reads and writes only the fields
 * marked @DatabaseField, so the AD_ values never reach the table. copy produces an independent
 * duplicate of every field including the AD_ ones, while toString prints the stored columns alone.
 * String fields start as "" and numeric fields as 0, so an object that was never filled still
 * returns non-null values.
 */
package com.talrolor.tfws.model;

import com.talrolor.tfws.AppException;
import com.talrolor.tfws.common.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONObject;

/**
 * Renaming this table name points ORMLite at a different table, so rows written under the old name
 * are no longer read.
 */
@DatabaseTable(tableName="tb_tfactivity")
public class TFActivity extends Entity {

    /**
     * Primary key. With id = true (not generatedId) ORMLite stores whatever value is set here, so
     * it has to be assigned, normally from the JSON "id", before saving. Objects sharing an ID
     * address the same row, and an unfilled object uses 0.
     */
    @DatabaseField(id = true)
    private int ID=0;
    @DatabaseField
    private int ActivityType=0;
    @DatabaseField
    private String Name="";
    @DatabaseField
    private int LimitTime=0;
    /**
     * IFOrder, IFModified and the other IF fields are stored as int rather than boolean and start
     * at 0; ParseFromJSonObj copies the JSON number unchanged.
     */
    @DatabaseField
    private int IFOrder=0;
    @DatabaseField
    private int IFModified=0;
    @DatabaseField
    private int LeastTaskCount=0;
    /**
     * Created, Started and Modified are kept as the raw strings from the JSON; nothing here parses
     * them into dates, unlike the in-memory AD_Started.
     */
    @DatabaseField
    private String Created="";
    @DatabaseField
    private String Started="";
    @DatabaseField
    private String Modified="";
    @DatabaseField
    private String FieldworkContent="";
    @DatabaseField
    private String FieldworkImage="";
    @DatabaseField
    private String FieldworkRoutemap="";
    @DatabaseField
    private String FieldworkAddRoutemap="";
    @DatabaseField
    private String SchoolID="";
    @DatabaseField
    private String YearID="";
    @DatabaseField
    private String YearName="";
    @DatabaseField
    private String GradeID="";
    @DatabaseField
    private String GradeName="";
    @DatabaseField
    private String ClazzID="";
    @DatabaseField
    private String ClazzName="";
    @DatabaseField
    private String CourseID="";
    @DatabaseField
    private String CourseName="";
    @DatabaseField
    private int GroupType=0;
    /**
     * IFShare and IFComment are never read by ParseFromJSonObj, so after parsing they keep 0 until
     * a setter or a database load fills them.
     */
    @DatabaseField
    private int IFShare=0;
    @DatabaseField
    private int IFComment=0;

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public int getActivityType() {
        return ActivityType;
    }

    public void setActivityType(int activityType) {
        ActivityType = activityType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getLimitTime() {
        return LimitTime;
    }

    public void setLimitTime(int limitTime) {
        LimitTime = limitTime;
    }

    public int getIFOrder() {
        return IFOrder;
    }

    public void setIFOrder(int iFOrder) {
        IFOrder = iFOrder;
    }

    public int getIFModified() {
        return IFModified;
    }

    public void setIFModified(int iFModified) {
        IFModified = iFModified;
    }

    public int getIFComment() {
        return IFComment;
    }

    public void setIFComment(int iFComment) {
        IFComment = iFComment;
    }

    public int getLeastTaskCount() {
        return LeastTaskCount;
    }

    public void setLeastTaskCount(int leastTaskCount) {
        LeastTaskCount = leastTaskCount;
    }

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public String getStarted() {
        return Started;
    }

    public void setStarted(String started) {
        Started = started;
    }

    public String getModified() {
        return Modified;
    }

    public void setModified(String modified) {
        Modified = modified;
    }

    public String getFieldworkContent() {
        return FieldworkContent;
    }

    public void setFieldworkContent(String fieldworkContent) {
        FieldworkContent = fieldworkContent;
    }

    public String getFieldworkImage() {
        return FieldworkImage;
    }

    public void setFieldworkImage(String fieldworkImage) {
        FieldworkImage = fieldworkImage;
    }

    public String getFieldworkRoutemap() {
        return FieldworkRoutemap;
    }

    public void setFieldworkRoutemap(String fieldworkRoutemap) {
        FieldworkRoutemap = fieldworkRoutemap;
    }

    public String getFieldworkAddRoutemap() {
        return FieldworkAddRoutemap;
    }

    public void setFieldworkAddRoutemap(String fieldworkAddRoutemap) {
        FieldworkAddRoutemap = fieldworkAddRoutemap;
    }

    public String getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(String schoolID) {
        SchoolID = schoolID;
    }

    public String getYearID() {
        return YearID;
    }

    public void setYearID(String yearID) {
        YearID = yearID;
    }

    public String getYearName() {
        return YearName;
    }

    public void setYearName(String yearName) {
        YearName = yearName;
    }

    public String getGradeID() {
        return GradeID;
    }

    public void setGradeID(String gradeID) {
        GradeID = gradeID;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }

    public String getClazzID() {
        return ClazzID;
    }

    public void setClazzID(String clazzID) {
        ClazzID = clazzID;
    }

    public String getClazzName() {
        return ClazzName;
    }

    public void setClazzName(String clazzName) {
        ClazzName = clazzName;
    }

    public String getCourseID() {
        return CourseID;
    }

    public void setCourseID(String courseID) {
        CourseID = courseID;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public int getGroupType() {
        return GroupType;
    }

    public void setGroupType(int groupType) {
        GroupType = groupType;
    }

    public int getIFShare() {
        return IFShare;
    }

    public void setIFShare(int iFShare) {
        IFShare = iFShare;
    }

    /**
     * Active Data
     */
    private int AD_TaskCount=0;
    private int AD_GroupCount=0;
    private int AD_IFFinished=0;
    private int AD_IFUpload=0;
    private String AD_UploadTime="";
    private int AD_IFClosed=0;
    private boolean AD_IFInphaseResource=false;

    /**
     * Set to the time the object is constructed, not to any stored or parsed value; copy keeps the
     * original's time by cloning it.
     */
    private Date AD_Started = new Date();
    private int AD_IFCurrentUserISCaptain=0;
    private int AD_CurrentUserActivityGroupIndex=0;

    public int getAD_TaskCount() {
        return AD_TaskCount;
    }
    public void setAD_TaskCount(int aD_TaskCount) {
        AD_TaskCount = aD_TaskCount;
    }
    public int getAD_GroupCount() {
        return AD_GroupCount;
    }
    public void setAD_GroupCount(int aD_GroupCount) {
        AD_GroupCount = aD_GroupCount;
    }
    public int getAD_IFFinished() {
        return AD_IFFinished;
    }
    public void setAD_IFFinished(int aD_IFFinished) {
        AD_IFFinished = aD_IFFinished;
    }
    public int getAD_IFUpload() {
        return AD_IFUpload;
    }
    public void setAD_IFUpload(int aD_IFUpload) {
        AD_IFUpload = aD_IFUpload;
    }
    public String getAD_UploadTime() {
        return AD_UploadTime;
    }
    public void setAD_UploadTime(String aD_UploadTime) {
        AD_UploadTime = aD_UploadTime;
    }
    public int getAD_IFClosed() {
        return AD_IFClosed;
    }
    public void setAD_IFClosed(int aD_IFClosed) {
        AD_IFClosed = aD_IFClosed;
    }
    public boolean isAD_IFInphaseResource() {
        return AD_IFInphaseResource;
    }
    public void setAD_IFInphaseResource(boolean aD_IFInphaseResource) {
        AD_IFInphaseResource = aD_IFInphaseResource;
    }
    /**
     * Returns the stored Date itself, so a caller that mutates it changes this object's value as
     * well.
     */
    public Date getAD_Started() {
        return AD_Started;
    }
    /**
     * Keeps the caller's Date reference as is, so later changes to that Date show up here. null is
     * accepted, and copy then substitutes the current time.
     */
    public void setAD_Started(Date aD_Started) {
        AD_Started = aD_Started;
    }
    public int getAD_IFCurrentUserISCaptain() {
        return AD_IFCurrentUserISCaptain;
    }
    public void setAD_IFCurrentUserISCaptain(int aD_IFCurrentUserISCaptain) {
        AD_IFCurrentUserISCaptain = aD_IFCurrentUserISCaptain;
    }
    public int getAD_CurrentUserActivityGroupIndex() {
        return AD_CurrentUserActivityGroupIndex;
    }
    public void setAD_CurrentUserActivityGroupIndex(
            int aD_CurrentUserActivityGroupIndex) {
        AD_CurrentUserActivityGroupIndex = aD_CurrentUserActivityGroupIndex;
    }

    public static TFActivity Parse(InputStream pInputStream)  throws IOException, AppException {  
        TFActivity temp=null;
        try {  
            String jsonStr=StringUtils.InputStreamToString(pInputStream);
            JSONObject jo=new JSONObject(jsonStr);
            if(jo!=null){
                int resultcode=jo.getInt("resultcode");
            }
        } catch (Exception e) {  
            return temp;
        }finally {  
            pInputStream.close();  
        }  
        return temp;  
    }

    /**
     * Builds a TFActivity from one JSON object, reading the keys in the order written. Each getInt
     * or getString throws when a key is absent or its value cannot be given as the requested type,
     * and the empty catch then ends the parse at that key. Fields read earlier keep their parsed
     * values and all later ones keep their defaults. The result is never null, even for a null
     * argument: its first getInt fails with a NullPointerException that the same catch absorbs.
     */
    public static TFActivity ParseFromJSonObj(JSONObject pJsonObj){
        TFActivity temp=new TFActivity();
        try{
            temp.setID(pJsonObj.getInt("id"));
            temp.setActivityType(pJsonObj.getInt("activity_type"));
            temp.setName(pJsonObj.getString("name"));
            // For example, if "limit_time" is absent, ID, ActivityType and Name are set, while
            // LimitTime and everything from here to GroupType stay 0 or "". Reordering these lines
            // changes which fields survive such a failure.
            temp.setLimitTime(pJsonObj.getInt("limit_time"));
            temp.setIFOrder(pJsonObj.getInt("if_order"));
            temp.setIFModified(pJsonObj.getInt("if_modified"));
            temp.setLeastTaskCount(pJsonObj.getInt("least_task_count"));
            temp.setCreated(pJsonObj.getString("created"));
            temp.setStarted(pJsonObj.getString("started"));
            temp.setModified(pJsonObj.getString("modified"));
            temp.setFieldworkContent(pJsonObj.getString("fieldwork_content"));
            temp.setFieldworkImage(pJsonObj.getString("fieldwork_image"));
            temp.setFieldworkRoutemap(pJsonObj.getString("fieldwork_routemap"));
            temp.setFieldworkAddRoutemap(pJsonObj.getString("fieldwork_addroutemap"));
            temp.setSchoolID(pJsonObj.getString("school_id"));

            // The year, grade, clazz and course name keys are written without an underscore
            // (yearname, gradename) while the ID keys use one (year_id), and both spellings must
            // match the JSON exactly.
            temp.setYearID(pJsonObj.getString("year_id"));
            temp.setYearName(pJsonObj.getString("yearname"));
            temp.setGradeID(pJsonObj.getString("grade_id"));
            temp.setGradeName(pJsonObj.getString("gradename"));
            temp.setClazzID(pJsonObj.getString("clazz_id"));
            temp.setClazzName(pJsonObj.getString("clazzname"));
            temp.setCourseID(pJsonObj.getString("course_id"));
            temp.setCourseName(pJsonObj.getString("coursename"));

            // GroupType is read last, so it is set only when every key above was present and
            // readable.
            temp.setGroupType(pJsonObj.getInt("grouptype"));
        }catch(Exception e){

        }
        return temp;
    }

    /**
     * Lists the stored columns as Name=value pairs joined by " ,", e.g. "ID=5 ,ActivityType=1
     * ,Name=Walk ,..."; none of the AD_ fields appear.
     */
    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("ID=").append(ID);
        sb.append(" ,ActivityType=").append(ActivityType);
        sb.append(" ,Name=").append(Name);
        sb.append(" ,LimitTime=").append(LimitTime);
        sb.append(" ,IFOrder=").append(IFOrder);
        sb.append(" ,IFModified=").append(IFModified);
        sb.append(" ,LeastTaskCount=").append(LeastTaskCount);

        // IFComment is printed here, after LeastTaskCount, rather than in its declaration position
        // near IFShare, so the output order differs from the field order.
        sb.append(" ,IFComment=").append(IFComment);

        sb.append(" ,Created=").append(Created);
        sb.append(" ,Started=").append(Started);
        sb.append(" ,Modified=").append(Modified);
        sb.append(" ,FieldworkContent=").append(FieldworkContent);
        sb.append(" ,FieldworkImage=").append(FieldworkImage);
        sb.append(" ,FieldworkRoutemap=").append(FieldworkRoutemap);
        sb.append(" ,FieldworkAddRoutemap=").append(FieldworkAddRoutemap);
        sb.append(" ,SchoolID=").append(SchoolID);

        sb.append(" ,YearID=").append(YearID);
        sb.append(" ,YearName=").append(YearName);
        sb.append(" ,GradeID=").append(GradeID);
        sb.append(" ,GradeName=").append(GradeName);
        sb.append(" ,ClazzID=").append(ClazzID);
        sb.append(" ,ClazzName=").append(ClazzName);
        sb.append(" ,CourseID=").append(CourseID);
        sb.append(" ,CourseName=").append(CourseName);

        sb.append(" ,GroupType=").append(GroupType);
        sb.append(" ,IFShare=").append(IFShare);
        return sb.toString();
    }

    /**
     * Returns a new TFActivity in which every field declared in this class, AD_ fields included,
     * matches this one; fields belonging to Entity are not assigned here. Strings are rebuilt and
     * the Date cloned, so changing the copy's AD_Started does not affect the original.
     */
    public TFActivity copy() {
        TFActivity temp=new TFActivity();

        temp.ID=this.ID;
        temp.ActivityType=this.ActivityType;
        // A null string is turned into "": after setName(null), copy().getName() returns "" while
        // the original still returns null. The same rule applies to every string field below.
        temp.Name=this.Name==null?"":new String(this.Name);
        temp.LimitTime=this.LimitTime;
        temp.IFOrder=this.IFOrder;
        temp.IFModified=this.IFModified;
        temp.LeastTaskCount=this.LeastTaskCount;

        temp.IFComment=this.IFComment;

        temp.Created=this.Created==null?"":new String(this.Created);
        temp.Started=this.Started==null?"":new String(this.Started);
        temp.Modified=this.Modified==null?"":new String(this.Modified);
        temp.FieldworkContent=this.FieldworkContent==null?"":new String(this.FieldworkContent);
        temp.FieldworkImage=this.FieldworkImage==null?"":new String(this.FieldworkImage);
        temp.FieldworkRoutemap=this.FieldworkRoutemap==null?"":new String(this.FieldworkRoutemap);
        temp.FieldworkAddRoutemap=this.FieldworkAddRoutemap==null?"":new String(this.FieldworkAddRoutemap);
        temp.SchoolID=this.SchoolID==null?"":new String(this.SchoolID);

        temp.YearID=this.YearID==null?"":new String(this.YearID);
        temp.YearName=this.YearName==null?"":new String(this.YearName);
        temp.GradeID=this.GradeID==null?"":new String(this.GradeID);
        temp.GradeName=this.GradeName==null?"":new String(this.GradeName);
        temp.ClazzID=this.ClazzID==null?"":new String(this.ClazzID);
        temp.ClazzName=this.ClazzName==null?"":new String(this.ClazzName);
        temp.CourseID=this.CourseID==null?"":new String(this.CourseID);
        temp.CourseName=this.CourseName==null?"":new String(this.CourseName);

        temp.GroupType=this.GroupType;
        temp.IFShare=this.IFShare;

        temp.AD_TaskCount=this.AD_TaskCount;
        temp.AD_GroupCount=this.AD_GroupCount;
        temp.AD_IFFinished=this.AD_IFFinished;
        temp.AD_IFUpload=this.AD_IFUpload;
        temp.AD_UploadTime=this.AD_UploadTime==null?"":new String(this.AD_UploadTime);
        temp.AD_IFClosed=this.AD_IFClosed;
        temp.AD_IFInphaseResource=this.AD_IFInphaseResource;
        // A null AD_Started becomes the current time in the copy instead of staying null.
        temp.AD_Started=this.AD_Started==null?new Date():(Date)this.AD_Started.clone();
        temp.AD_IFCurrentUserISCaptain=this.AD_IFCurrentUserISCaptain;
        temp.AD_CurrentUserActivityGroupIndex=this.AD_CurrentUserActivityGroupIndex;

        return temp;
    }
}
