// Stub backend (not the real server): its in-memory state, loaded from stubs/server/seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    public static class School {
        public String id;
        public String name;
        /** the school's settings, sent as the login reply's "configs"; none named: the defaults */
        public JsonObject configs = new JsonObject();
        /** a new member waits for the school's review */
        public boolean approve;
        /** the school's and the district's leXue servers (host:port) */
        public String schoolhost;
        public String districthost;
        /** the statistics footer of the school's pages; empty: none */
        public String footerHtml;
        /** the levels (primary, ...) and their grades, to pick a class by */
        public List<Level> levels = new ArrayList<>();
    }

    public static class Level {
        public String id;
        public String name;
        public List<Grade> grades = new ArrayList<>();
    }

    /** A grade; rxnd is the year its pupils started school. */
    public static class Grade {
        public String id;
        public String name;
        public String rxnd;
    }

    public static class Clazz {
        public String id;
        public String schoolId;
        public String name;
        /** the code students and parents join with */
        public String code;
        public String level;
        public String gradeId;
    }

    public static class User {
        public String id;
        public String username;
        public String password;
        public String name;
        /** teacher, parent or student */
        public String role;
        public String schoolId;
        public List<String> classIds = new ArrayList<>();
        /** a parent's children (user ids) */
        public List<String> children = new ArrayList<>();
        public String relation;
        public boolean director;
        public String mobile;
        public String email;
        public String userno;
        /** the signature shown on the Me tab */
        public String status;
        public int creditGet;
        public float lbCount;
        /** schools asked to join, waiting for review */
        public List<String> pendingSchools = new ArrayList<>();
        /** friends (user ids), on both sides */
        public List<String> friends = new ArrayList<>();
        /** the stored picture (an upload) the user set as the cover of his space, or none */
        public String cover;
    }

    /** An advertisement; picSize 1 is the normal banner, other sizes are full-screen. */
    public static class Ad {
        public long resourceModuleId;
        public String title;
        public String content;
        public int role;
        public int picSize;
        public int isMobileClient;
    }

    /** A group chat (forum) and its members; memberType 2 is the creator. */
    public static class Forum {
        public long id;
        public long fieldId;
        public String name;
        public String creator;
        public List<String> members = new ArrayList<>();
        /** the stored picture (an upload) that its creator set as its avatar, or none */
        public String avatar;
        /** how each member receives the group's messages: 0 with alerts, 2 not at all */
        public Map<String, Integer> settings = new HashMap<>();
    }

    /**
     * An app of the apps tab; its messages go to users. appTerminalType "h5" is a web page, "android"
     * a screen of the app (its id says which). A school's app is on every member's tab; a "cloud"
     * app is the district's, in the app store, on the tab of the users who added it.
     */
    public static class App {
        public String id;
        public String name;
        public String type;
        public String description;
        public String appTerminalType;
        public String appProperty;
        /** in the store: its category, size, developer, version, update date and screenshot count */
        public String category;
        public long appSize;
        public String devName;
        public String appVersion;
        public String modifyDate;
        public int screenshots;
        /** the roles that may use it; empty: every role */
        public List<String> roles = new ArrayList<>();
        public List<String> addedBy = new ArrayList<>();
    }

    /** A category of the app store. */
    public static class AppCategory {
        public String id;
        public String name;
    }

    public static class AppMessage {
        public String id;
        public String uid;
        public String appId;
        public String message;
        public String sendTime;
        public boolean read;
    }

    /** A letter (private message from the school) to a user. */
    public static class Letter {
        public String id;
        public String to;
        public String senderName;
        public String content;
        public String sendTime;
        public boolean read;
    }

    /**
     * A chat message as the server keeps it: scrq in seconds, msg the body sent (the message JSON,
     * with the group marker for a group message, whose tid is the group account).
     */
    public static class ChatRecord {
        public String msgId;
        public String fid;
        public String tid;
        public String msg;
        public long scrq;
    }

    /** A lesson of a class's daily timetable. */
    public static class Lesson {
        public String classId;
        public String section;
        public String courseName;
        public String startTime;
        public String endTime;
    }

    /** An item of a class's life stream that parents follow. */
    public static class Situation {
        public String id;
        public String classId;
        public String uid;
        public String type;
        public String title;
        public String words;
        public String createDate;
        /** a view_micro item's lesson, and whether it is paid for */
        public String typeId;
        public boolean needPay;
        /** the ids of its pictures (uploads) */
        public List<String> pictures = new ArrayList<>();
    }

    /** A member's daily cheer for a class (activeness); dateline in seconds, in the seed 0 or less: that many before the start. */
    public static class Support {
        public String classId;
        public String uid;
        public long dateline;
    }

    /**
     * A class activity: members check in at it by scanning its code, take part (attends) and
     * comment; start, end and dateline (created) in seconds; roles who may take part, e.g.
     * "student,teacher"; type 1 is open to all; cover the stored picture's id.
     */
    public static class Activity {
        public String id;
        public String title;
        public List<String> signedIn = new ArrayList<>();
        public String uid;
        public int type;
        public String description;
        public String location;
        public long start;
        public long end;
        public String roles;
        public String cover;
        public long dateline;
        /** who takes part (user id), with when (seconds) */
        public Map<String, Long> attends = new LinkedHashMap<>();
    }

    /** A comment on an activity: text, pictures and a voice clip (stored files), duration in seconds. */
    public static class ActivityComment {
        public String id;
        public String activityId;
        public String uid;
        public String content;
        public List<String> pictures = new ArrayList<>();
        public String voice;
        public long duration;
        public long dateline;
    }

    /** A reply to an activity comment, answering its author or (replyUid) another reply's. */
    public static class ActivityReply {
        public String id;
        public String commentId;
        public String uid;
        public String replyUid;
        public String content;
        public long createDate;
    }

    /** A work uploaded to an activity, or (result) one of its achievements; file a stored file, likes who liked it. */
    public static class Opus {
        public String id;
        public String activityId;
        public boolean result;
        public String uid;
        public String file;
        public String name;
        public String suffix;
        public long dateline;
        public List<String> likes = new ArrayList<>();
    }

    /**
     * A course resource (a file) shared with a class, or a material of a course (courseId); dateline
     * in seconds; text: the file's content, or the page of an online document.
     */
    public static class Resource {
        public String id;
        public String classId;
        public String courseId;
        public String resName;
        public String suffix;
        public long size;
        public String dateline;
        public boolean online;
        public String text;
    }

    /** A course of a school's teacher, where it stands in the course structure (level, subject, version, grade). */
    public static class Course {
        public String id;
        public String name;
        public String teacher;
        public String level;
        public String subject;
        public String version;
        public String grade;
    }

    /** A campus news (RSS) channel of a school, its entries newest first. */
    public static class RssChannel {
        public String id;
        public String schoolId;
        public String name;
        public List<RssEntry> entries = new ArrayList<>();
    }

    public static class RssEntry {
        public String id;
        public String title;
        public String pubDate;
        public String content;
    }

    /** An event of the school's calendar, or of the district's (cloud); times "yyyy-MM-dd HH:mm". */
    public static class CalendarEvent {
        public String id;
        public boolean cloud;
        public String title;
        public String content;
        public String startTime;
        public String endTime;
    }

    /** An asset of the school by its code (lsh): kind "zc" an asset (in a room), "fj" a room, "sb" a device. */
    public static class Asset {
        public String lsh;
        public String kind;
        public String name;
        public String model;
        public String room;
        public String keeper;
        public String status;
    }

    /** A thread of the teachers' or the parents' channel (channel "teacher" or "parent"). */
    public static class ChannelThread {
        public String id;
        public String channel;
        public String title;
        public String author;
        public String content;
    }

    /**
     * A file of a homework or of a work; id and resourceId name the stored file (an upload), fileType is
     * image, audio or file, size is in bytes and duration (audio) in seconds.
     */
    public static class Attach {
        public String id;
        public String resourceId;
        public String resourceName;
        public String fileType;
        public String suffix;
        public String size;
        public long duration;
    }

    /** A homework a teacher gave classes; publishDate in seconds, end the deadline (yyyy-MM-dd HH:mm:ss) or null. */
    public static class Homework {
        public String id;
        public String uid;
        public List<String> classIds = new ArrayList<>();
        public String content;
        /** ordinary or english_read (with readResource, the text to read as JSON) */
        public String homeworkType;
        public String readResource;
        public String end;
        /** the full mark, or null */
        public String score;
        public String referenceAnswer;
        public List<Attach> resList = new ArrayList<>();
        public List<Attach> referenceAnswerAttachs = new ArrayList<>();
        public long publishDate;
        /** users who starred it, and who opened it */
        public List<String> stars = new ArrayList<>();
        public List<String> readers = new ArrayList<>();
    }

    /** A student's work for a homework and its review: hasCorrected 0 not yet, 1 reviewed, 10 returned. */
    public static class Work {
        public String id;
        public String homeworkId;
        public String uid;
        public String content;
        public List<Attach> answers = new ArrayList<>();
        /** seconds: the last and the first submission */
        public long dateline;
        public long orgiDateline;
        public int hasCorrected;
        public int excellent;
        public String comment;
        public String myScore;
        public String backReason;
        public List<Attach> audioComment = new ArrayList<>();
    }

    /** A textbook and its units; each unit's text is what an English-reading homework reads. */
    public static class Book {
        public String bookcode;
        public String name;
        public String grade;
        public String volumn;
        public String edition;
        public List<Unit> units = new ArrayList<>();
        /** the book's notice */
        public String horn;
        /** the lessons (codes) each user has learned */
        public Map<String, List<String>> learned = new HashMap<>();
    }

    /** A unit, or a lesson of a unit (courses). */
    public static class Unit {
        public String code;
        public String name;
        public String text;
        public List<Unit> courses = new ArrayList<>();
    }

    /**
     * An album: a class album (classId set; power "1": the class may upload, "0": its creator
     * only) or a group album (forumId and fieldId set).
     */
    public static class Album {
        public long id;
        public String classId;
        public long forumId;
        public long fieldId;
        public String uid;
        public String name;
        public String description;
        public String power;
        public long dateline;
    }

    /** A picture of an album; resourceId names its stored file (an upload), none: a drawn one. */
    public static class Photo {
        public long id;
        public long albumId;
        public String uid;
        public String resourceId;
        public long dateline;
    }

    /** A file of a group's library (a class's: the group of field 1 whose id is the class id). */
    public static class LibFile {
        public long id;
        public long forumId;
        public long fieldId;
        public String uid;
        public String name;
        public long size;
        /** the stored file (an upload); a seed file has its text instead */
        public String resourceId;
        public String text;
        public long dateline;
    }

    /**
     * A folder or file of a user's online disk, on the school's leXue server or the district's (cloud),
     * in the folder parentId ("document": the top); a file's content is its text; scrq created,
     * xgrq changed ("yyyy-MM-dd HH:mm:ss").
     */
    public static class DiskEntry {
        public String id;
        public String uid;
        public boolean cloud;
        public String parentId;
        public boolean folder;
        public String name;
        public String text;
        public String scrq;
        public String xgrq;
    }

    /** A disk entry a user shared, its receivers, and those who saved it or deleted it from their received files. */
    public static class DiskShare {
        public String id;
        public String entryId;
        public String uid;
        public String remark;
        public String scrq;
        public List<String> receivers = new ArrayList<>();
        public List<String> saved = new ArrayList<>();
        public List<String> deleted = new ArrayList<>();
    }

    /** A category of the school's announcements, or of the district's (cloud), and its columns. */
    public static class AnnouncementCategory {
        public String code;
        public String name;
        public boolean cloud;
        public List<Column> columns = new ArrayList<>();
    }

    public static class Column {
        public String id;
        public String name;
    }

    /** An announcement in a column, by a user (uid); readBy: who has opened it. */
    public static class Announcement {
        public String id;
        public String columnId;
        public String uid;
        public String title;
        public String content;
        public String scrq;
        public List<AnnouncementFile> files = new ArrayList<>();
        public List<String> readBy = new ArrayList<>();
    }

    /** An attached file, downloaded by its path. */
    public static class AnnouncementFile {
        public String name;
        public String path;
        public String content;
    }

    /** A comment on an announcement, or a reply to a comment (parentId); supporters: who liked it. */
    public static class AnnouncementComment {
        public String id;
        public String announcementId;
        public String parentId;
        public String uid;
        public String content;
        public String scrq;
        public List<String> supporters = new ArrayList<>();
    }

    /** An honour (decoration) of the honour wall and the users who got it. */
    public static class Honour {
        public String id;
        public String name;
        public String description;
        public List<String> owners = new ArrayList<>();
    }

    /** A friend request waiting for its answer. */
    public static class FriendApply {
        public String id;
        public String from;
        public String to;
        public String script;
    }

    public static class AppVersion {
        public String version;
        public String info;
        public boolean force;
    }

    /**
     * A class-feed note, or a notice (module "notice") with its readers and vote; a group's notice
     * has a forumId. classIds: the classes that see it. createDate "yyyy-MM-dd HH:mm:ss".
     */
    public static class Tweet {
        public String id;
        public String uid;
        public String type;
        public String module;
        public String title;
        public String words;
        public String createDate;
        public int emotionId;
        public int receipt;
        public long forumId;
        public List<String> classIds = new ArrayList<>();
        /** ids of uploaded pictures */
        public List<String> pictures = new ArrayList<>();
        public List<String> likers = new ArrayList<>();
        public List<String> readers = new ArrayList<>();
        public Vote vote;
    }

    public static class Vote {
        public String id;
        public String title;
        public List<Answer> answers = new ArrayList<>();
    }

    /** An answer of a vote and the users who chose it. */
    public static class Answer {
        public String id;
        public String content;
        public List<String> voters = new ArrayList<>();
    }

    /** A comment on a feed item; replyId: the comment it answers. */
    public static class Comment {
        public String id;
        public String tweetId;
        public String uid;
        public String replyId;
        public String content;
        public String createDate;
    }

    /** A learning-bean package on sale: lb beans for price (yuan). */
    public static class BeanPackage {
        public String id;
        public float lb;
        public String price;
    }

    /** A line of a user's bean bill: beans in (positive) or out; dateline in seconds. */
    public static class BeanBill {
        public String uid;
        public float lb;
        public String title;
        public long dateline;
    }

    /** A recharge started for a package, waiting for the payment service. */
    public static class Trade {
        public String tradeNo;
        public String uid;
        public String packageId;
    }

    /** A receiver of a mail as the app names it: a user (receiverType "normal"), or a group (a group mail). */
    public static class MailReceiver {
        public String receiver;
        public String receiverName;
        public String receiverType;
        public String type;
        public String schoolId;
        public String schoolname;
    }

    /**
     * A user's (owner's) copy of a mail in the school's or the district's (cloud) mailbox, in the
     * folder inbox, groupbox, sendbox or draftbox; deleted: in the deleted folder. receipt 1: the
     * sender asks for a read receipt; files: the stored files (uploads) attached.
     */
    public static class Mail {
        public String id;
        public String owner;
        public String folder;
        public boolean cloud;
        public boolean deleted;
        public int star;
        public int readed;
        public String sender;
        public String subject;
        public String message;
        public String sendDate;
        public int receipt;
        public List<MailReceiver> receivers = new ArrayList<>();
        public List<String> files = new ArrayList<>();
    }

    /** A line of a pupil's growth record; dateline in seconds. */
    public static class GrowthRecord {
        public String uid;
        public String title;
        public String content;
        public long dateline;
    }

    /**
     * An elective course of the school's course-elective server (xk): members are the pupils who
     * chose it; a binding course is chosen and cancelled together with the courses it binds.
     */
    public static class ElectiveCourse {
        public String id;
        public String category;
        public String name;
        public String teacherId;
        public String introduction;
        public String classTime;
        public String place;
        public int maxNum;
        public boolean binding;
        public List<String> bound = new ArrayList<>();
        public List<String> members = new ArrayList<>();
    }

    /** An exam of a class: its subjects with their full marks, its questions and each pupil's paper; dateline in seconds. */
    public static class Exam {
        public String id;
        public String name;
        public String classId;
        public long dateline;
        public List<String> subjects = new ArrayList<>();
        public List<String> fullScores = new ArrayList<>();
        public List<ExamQuestion> questions = new ArrayList<>();
        public List<ExamPaper> papers = new ArrayList<>();
    }

    /** A question of an exam; stdAnswer "" where the teacher marks it by hand. */
    public static class ExamQuestion {
        public String content;
        public String stdAnswer;
    }

    /** A pupil's paper: the score of each subject and the answer to each question ("" unanswered). */
    public static class ExamPaper {
        public String uid;
        public List<String> scores = new ArrayList<>();
        public List<String> answers = new ArrayList<>();
    }

    /** The elective round: choices are taken from opens to closes (seconds; in the seed days from the start). */
    public static class ElectiveRound {
        public String name;
        public long opens;
        public long closes;
    }

    /**
     * A micro-lesson by a teacher (uid) for classes: a video (its upload, or a seed video as long
     * as seconds) or a web page (suffix "link", filepath its address); published in seconds; a vip
     * lesson is paid for by every user but its author. level, subject, version and grade name
     * where it stands in the course structure (its filters).
     */
    public static class Weike {
        public String id;
        public String uid;
        public String resourceName;
        public String suffix;
        public String filepath;
        public String upload;
        public int seconds;
        public long published;
        public boolean vip;
        public long clicks;
        public String level;
        public String subject;
        public String version;
        public String grade;
        public List<String> classIds = new ArrayList<>();
    }

    /** A comment on a micro-lesson, or a reply to one (replyId); dateline in seconds. */
    public static class WeikeComment {
        public String id;
        public String weikeId;
        public String uid;
        public String replyId;
        public String message;
        public long dateline;
    }

    /** One play of a micro-lesson (uuid: the player's), where it got to in seconds; dateline in seconds. */
    public static class WeikePlay {
        public String uuid;
        public String uid;
        public String weikeId;
        public int seconds;
        public long dateline;
    }

    public List<School> schools = new ArrayList<>();
    public List<Clazz> classes = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Forum> forums = new ArrayList<>();
    public List<App> apps = new ArrayList<>();
    public List<AppCategory> appCategories = new ArrayList<>();
    public List<AppMessage> appMessages = new ArrayList<>();
    public List<Letter> letters = new ArrayList<>();
    public List<ChatRecord> chatRecords = new ArrayList<>();
    public List<Lesson> lessons = new ArrayList<>();
    public List<Situation> situations = new ArrayList<>();
    public List<Support> supports = new ArrayList<>();
    public List<Activity> activities = new ArrayList<>();
    public List<ActivityComment> activityComments = new ArrayList<>();
    public List<ActivityReply> activityReplies = new ArrayList<>();
    public List<Opus> opuses = new ArrayList<>();
    public List<Resource> resources = new ArrayList<>();
    public List<AnnouncementCategory> announcementCategories = new ArrayList<>();
    public List<Announcement> announcements = new ArrayList<>();
    public List<AnnouncementComment> announcementComments = new ArrayList<>();
    public List<Asset> assets = new ArrayList<>();
    public List<CalendarEvent> calendarEvents = new ArrayList<>();
    public List<RssChannel> rssChannels = new ArrayList<>();
    public List<ChannelThread> channelThreads = new ArrayList<>();
    public List<Homework> homeworks = new ArrayList<>();
    public List<Work> works = new ArrayList<>();
    public List<Book> books = new ArrayList<>();
    public List<Album> albums = new ArrayList<>();
    public List<Photo> photos = new ArrayList<>();
    public List<LibFile> libFiles = new ArrayList<>();
    public List<DiskEntry> diskEntries = new ArrayList<>();
    public List<DiskShare> diskShares = new ArrayList<>();
    /** files posted to the server, by id */
    public final transient Map<String, StubServer.Upload> uploads = new HashMap<>();
    public List<Tweet> tweets = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<BeanPackage> beanPackages = new ArrayList<>();
    public List<BeanBill> beanBills = new ArrayList<>();
    public List<Trade> trades = new ArrayList<>();
    public List<Honour> honours = new ArrayList<>();
    public List<FriendApply> friendApplies = new ArrayList<>();
    public List<Mail> mails = new ArrayList<>();
    public List<GrowthRecord> growthRecords = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    public List<ElectiveCourse> electiveCourses = new ArrayList<>();
    public ElectiveRound electiveRound;
    public List<Exam> exams = new ArrayList<>();
    public List<Weike> weikes = new ArrayList<>();
    public List<WeikeComment> weikeComments = new ArrayList<>();
    public List<WeikePlay> weikePlays = new ArrayList<>();
    /** the newest app version, offered by the update check */
    public AppVersion appVersion;
    /** the message-alert settings every user starts with */
    public JsonObject noticeConfig;
    /** SMS captchas sent, by mobile number */
    public final transient Map<String, String> captchas = new HashMap<>();
    private transient int lastId = 100000;

    public static State load(Path seed) throws IOException {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            State state = new Gson().fromJson(in, State.class);
            if (state.electiveRound != null) {
                long start = System.currentTimeMillis() / 1000;
                state.electiveRound.opens = start + state.electiveRound.opens * 86400;
                state.electiveRound.closes = start + state.electiveRound.closes * 86400;
            }
            for (Support s : state.supports) {
                if (s.dateline <= 0) {
                    s.dateline += System.currentTimeMillis() / 1000;
                }
            }
            for (ChatRecord r : state.chatRecords) {
                if (r.scrq <= 0) {
                    r.scrq += System.currentTimeMillis() / 1000;
                }
            }
            return state;
        }
    }

    public synchronized User userByName(String username) {
        for (User u : users) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User user(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized School school(String id) {
        for (School s : schools) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** A new id for something created here. */
    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** Keeps a posted file under a new id, which it returns. */
    public synchronized String store(StubServer.Upload upload) {
        upload.id = newId();
        uploads.put(upload.id, upload);
        return upload.id;
    }

    public synchronized Clazz clazz(String id) {
        for (Clazz c : classes) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The classes a user is in; a parent's are the children's. */
    public synchronized List<String> classesOf(User u) {
        List<String> ids = new ArrayList<>(u.classIds);
        for (String child : u.children) {
            User c = user(child);
            if (c != null) {
                for (String id : c.classIds) {
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }

    /** The class a user belongs to: a parent's is the first child's. */
    public synchronized String classOf(User u) {
        if (!u.classIds.isEmpty()) {
            return u.classIds.get(0);
        }
        for (String child : u.children) {
            User c = user(child);
            if (c != null && !c.classIds.isEmpty()) {
                return c.classIds.get(0);
            }
        }
        return null;
    }
}
