/*
 * Keeps an ordered in-memory list of project summaries and mirrors it to a plist list file, with a
 * second backup copy. The constructor runs a compatibility conversion and resolves both file
 * paths. It then loads the list, rebuilding it from each project folder's project.plist when no
 * list file exists or the read gives null. Last, it drops zero-duration entries and deletes
 * folders the list does not name. Each method that changes the list then calls saveSummary, which
 * writes the backup file first and copies it over the main one.
 */
package com.syletia.vimomodule.project;

import android.graphics.Bitmap;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.syletia.vimoutil.FileUtil;
import com.syletia.vimoutil.time.CMTime;
import com.syletia.vimoutil.time.CMTimeUtil;
import com.syletia.vimoutil.util.PlistUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ProjectManager
{
    /**
     * 프로젝트 summary 객체
     */
    public class ProjectSummary
    {
        /**
         * Keys of one summary entry in the list file. The NSDictionary constructor requires the
         * first five and treats display_name and editCount as optional, so changing a key's value
         * breaks reading of lists saved earlier.
         */
        public static final String PROJECT_SUMMARY_KEY_NAME = "Name";                       // String 프로젝트 이름 (or 폴더이름)
        public static final String PROJECT_SUMMARY_KEY_TYPE = "Type";                       // String 편집 타입
        public static final String PROJECT_SUMMARY_KEY_DURATION = "Duration";               // Float  프로젝트의 시간 길이
        public static final String PROJECT_SUMMARY_KEY_THUMBNAIL_PATH = "ThumbnailPath";    // String 썸네일 패스
        public static final String PROJECT_SUMMARY_KEY_LAST_MODIFICATION_TIME = "LastModificationTime";
        public static final String PROJECT_SUMMARY_KEY_DISPLAY_NAME = "display_name";
        public static final String PROJECT_SUMMARY_KEY_EDIT_COUNT = "editCount";

        public String mName;            // 프로젝트 이름 (or 폴더이름)
        public String mType;            // 편집 타입
        public float mDuration;         // 프로젝트의 시간 길이
        public String mThumbnailPath;   // 썸네일 패스
        /**
         * Epoch milliseconds: System.currentTimeMillis() in saveProject, or the project.plist
         * file's lastModified() when rebuilt by genProjectSummary.
         */
        public long mLastModificationTime;
        /**
         * Kept non-null by the constructors and setDisplayName, which map null to the project
         * default name; genProjectSummary assigns it directly.
         */
        protected String mDisplayName;
        /**
         * Starts at 0 for summaries created by saveProject, is 2 when the stored entry lacks the
         * key or the list was rebuilt, and grows by one per incrementProjectEditCount.
         */
        public int mEditCount;

        /**
         * Leaves every field at its Java default (null strings, zero numbers); saveProject fills
         * them right after creating it.
         */
        public ProjectSummary()
        {
        }

        public ProjectSummary(String name, String type, float duration, String thumbnailPath, long lastModificationTime, String displayName)
        {
            mName = name;
            mType = type;
            mDuration = duration;
            mThumbnailPath = thumbnailPath;
            mLastModificationTime = lastModificationTime;
            mDisplayName = displayName == null ? ProjectKey.INSTANCE.getPROJECT_DEFAULT_DISPLAY_NAME() : displayName;
            mEditCount = 0;
        }

        /**
         * Name, Type, Duration, ThumbnailPath and LastModificationTime must be present, and the
         * two numeric ones must be NSNumber; otherwise toString or the cast throws, which
         * loadProjectSummaryList2 does not catch.
         */
        public ProjectSummary(NSDictionary plist)
        {
            mName = plist.get(PROJECT_SUMMARY_KEY_NAME).toString();
            mType = plist.get(PROJECT_SUMMARY_KEY_TYPE).toString();
            mDuration = ((NSNumber) plist.get(PROJECT_SUMMARY_KEY_DURATION)).floatValue();
            mThumbnailPath = plist.get(PROJECT_SUMMARY_KEY_THUMBNAIL_PATH).toString();
            mLastModificationTime = ((NSNumber) plist.get(PROJECT_SUMMARY_KEY_LAST_MODIFICATION_TIME)).longValue();
            if (plist.containsKey(PROJECT_SUMMARY_KEY_DISPLAY_NAME))
                mDisplayName = plist.get(PROJECT_SUMMARY_KEY_DISPLAY_NAME).toString();
            else
                mDisplayName = ProjectKey.INSTANCE.getPROJECT_DEFAULT_DISPLAY_NAME();
            // A missing edit count becomes 2, the same value genProjectSummary uses for rebuilt
            // entries.
            if (plist.containsKey(PROJECT_SUMMARY_KEY_EDIT_COUNT))
                mEditCount = ((NSNumber) plist.get(PROJECT_SUMMARY_KEY_EDIT_COUNT)).intValue();
            else
                mEditCount = 2;
        }

        /**
         * Produces the exact shape the NSDictionary constructor reads back, with all seven keys,
         * so a saved entry always reloads with its display name and edit count.
         */
        public NSDictionary representation()
        {
            NSDictionary plist = new NSDictionary();

            plist.put(PROJECT_SUMMARY_KEY_NAME, mName);
            plist.put(PROJECT_SUMMARY_KEY_TYPE, mType);
            plist.put(PROJECT_SUMMARY_KEY_DURATION, mDuration);
            plist.put(PROJECT_SUMMARY_KEY_THUMBNAIL_PATH, mThumbnailPath);
            plist.put(PROJECT_SUMMARY_KEY_LAST_MODIFICATION_TIME, mLastModificationTime);
            plist.put(PROJECT_SUMMARY_KEY_DISPLAY_NAME, mDisplayName);
            plist.put(PROJECT_SUMMARY_KEY_EDIT_COUNT, mEditCount);

            return plist;
        }

        public boolean isMotionPhotoProject()
        {
            // Exact, case-sensitive match on the stored type string; a null mType throws here.
            if (mType.equals("motion_photo"))
            {
                return true;
            }
            return false;
        }

        public boolean isGreatVideoProject()
        {
            if (mType.equals("great_video"))
            {
                return true;
            }
            return false;
        }

        // Getter & Setter
        public String getDisplayName()
        {
            return mDisplayName;
        }

        public void setDisplayName(String displayName)
        {
            mDisplayName = displayName == null ? ProjectKey.INSTANCE.getPROJECT_DEFAULT_DISPLAY_NAME() : displayName;
        }
    }
    // End ProjectSummary Class

    private static final int PROJECT_LIST_VERSION = 10;
    private static final String PROJECT_LIST_PATH2 = "projectListV10.plist";
    private static final String PROJECT_LIST_PATH2_BACKUP = "projectListV10_backup.plist";
    private static final String kPROJECT_LIST_ITEMS = "projectList";
    private static final String kPROJECT_LIST_VERSION = "version";
    protected static final int ProjectNotFound_Index = -1;

    /**
     * 프로젝트 목록이 담겨있는 배열
     */
    protected List<ProjectSummary> mProjectList;
    /**
     * 프로젝트 목록을 담고 있는 plist 파일의 경로
     */
    protected String mProjectListFilePath;
    protected String mProjectListFilePathBackup;

    protected static ProjectManager gInstance;

    /**
     * The first call builds the manager, which loads the list and deletes stray folders from disk;
     * static synchronization keeps concurrent first calls from building two.
     */
    public static synchronized ProjectManager shared()
    {
        if (gInstance == null)
        {
            gInstance = new ProjectManager();
        }
        return gInstance;
    }

    /**
     * Conversion runs before any path is read, and cleanup runs last because it walks mProjectList
     * and calls saveSummary, which needs both paths set.
     */
    public ProjectManager()
    {
        /// project list 를 갱신 전에, 이전 버전으로 작업내용이 만들어져있으면 변환해준다.
        ProjectCompat.shared().checkAndConvertProjectManagerInfo();

        mProjectListFilePath = Project.projectFullPath(PROJECT_LIST_PATH2);
        mProjectListFilePathBackup = Project.projectFullPath(PROJECT_LIST_PATH2_BACKUP);

        // load phase.
        // summary file 이 정상이 아닐 경우를 고려해서 프로젝트 목록 복원 기능을 추가하였다.
        mProjectList = loadProjectSummaryList2();

        // clean up
        checkAndCleanUpProjects();
    }

    /**
     * 프로젝트 개수
     *
     * @return
     */
    public synchronized int getProjectCount()
    {
        return mProjectList.size();
    }

    /**
     * Returns the live list, not a copy: changing it skips saveSummary, and reading it outside the
     * lock can race with other methods.
     */
    public synchronized List<ProjectSummary> getProjectList()
    {
        return mProjectList;
    }

    /**
     * 해당 index 의 프로젝트 이름을 구한다.
     *
     * @param index
     * @return the name of project. if index number is greater than array Count of project summary, return null.
     */
    public synchronized String getProjectNameAtIndex(int index)
    {
        // Only the upper bound is checked; a negative index passes and makes get throw.
        if (index < mProjectList.size())
        {
            return mProjectList.get(index).mName;
        }
        else
        {
            return null;
        }
    }

    /**
     * 해당 index 의 프로젝트 객체를 구한다.
     *
     * @param index
     * @return project instance
     */
    public synchronized Project projectAtIndex(int index)
    {
        if (mProjectList.size() <= index)
        {
            return null;
        }

        // The summary supplies only the name; the full project is read from disk on every call
        // through projectByName.
        String projectName = mProjectList.get(index).mName;
        return projectByName(projectName);
    }

    /**
     * 해당 이름을 가지고 있는 프로젝트  객체를 구한다.
     *
     * @param projectName 프로젝트 이름
     * @return project instance
     */
    public synchronized Project projectByName(String projectName)
    {
        Project project = null;

        // Null or empty names return null without touching disk.
        if (projectName == null || projectName.length() == 0)
        {
            return project;
        }

        // 해당 프로젝트 정보를 확인하고 필요하면 변환한다.
        if (!ProjectCompat.shared().checkAndConvertProjectInfo(projectName))
        {
            // A failed conversion is only logged; loading is still tried and may still succeed or
            // fail.
            Log.d("choi", "프로젝트를 열수 없다.");
        }

        // Any load exception is printed and swallowed, so callers get null on failure and must
        // check for it.
        try
        {
            project = Project.loadByName(projectName);
        }
        catch (Exception e)
        {
            Log.d("choi", "프로젝트 읽어오는 과정에서 오류가 발생함.");
            e.printStackTrace();
        }

        return project;
    }

    /**
     * 지정된 프로젝트 객체의 내용을 저장한다.
     * 만약 신규 프로젝트라면 목록 맨 앞에 summary 를 추가해서 저장한다.
     *
     * @param project
     */
    public synchronized void saveProject(Project project, boolean moveToTop)
    {
        if (project == null)
        {
            return;
        }

        // 프로젝트 파일 저장
        project.save();

        // summary 업데이트
        int index = indexOfProjectByName(project.getName());
        ProjectSummary projectSummary;
        // A known project keeps its position unless moveToTop is set; an unknown one is always
        // inserted at index 0.
        if (index != ProjectNotFound_Index)
        {
            // 기존 project 경우는 summary 정보만 변경한다.
            projectSummary = mProjectList.get(index);
            if (moveToTop)
            {
                // Example: saving D with moveToTop in [A, B, C, D] removes index 3 and inserts at
                // 0, giving [D, A, B, C].
                mProjectList.remove(index);
                mProjectList.add(0, projectSummary);
            }
        }
        else
        {
            // 신규 프로젝트 생성
            projectSummary = new ProjectSummary();
            mProjectList.add(0, projectSummary);
        }

        // 프로젝트 summary 정보 설정
        float duration = project.getDuration().getSeconds();
        // The path is stored whether or not the thumbnail file exists yet.
        String thumbnailPath = project.projectCompPath("thumbnail.jpg");

        projectSummary.mName = project.getName();
        projectSummary.mType = project.getType();
        projectSummary.mDuration = duration;
        projectSummary.mThumbnailPath = thumbnailPath;
        // Goes through the setter so a null display name becomes the default name.
        projectSummary.setDisplayName(project.getDisplayName());
        projectSummary.mLastModificationTime = System.currentTimeMillis();

        saveSummary();
    }

    /**
     * Always moves the project to the top. The bitmap is written after the summary is saved, to
     * the same thumbnail.jpg path the summary stores; a null bitmap leaves any existing file as
     * is.
     */
    public synchronized void updateProject(Project project, Bitmap bmp)
    {
        saveProject(project, true);
        if (bmp != null)
        {
            FileUtil.SaveBitmapToFile(bmp, project.projectCompPath("thumbnail.jpg"));
        }
    }

    /**
     * project save as new name
     *
     * @param originProject 원본 프로젝트
     * @return 새로 저장한 프로젝트 객체
     */
    public synchronized Project saveAsNewName(Project originProject)
    {
        // Captured before setName, because projectFolderPath follows the current name, as the call
        // after setName shows.
        String originProjectFolderPath = originProject.projectFolderPath();

        String newProjectName = Project.generateNewProjectName();
        // The passed project itself is renamed and returned. The source folder and its summary
        // stay as they were.
        originProject.setName(newProjectName);
        String newProjectFolderPath = originProject.projectFolderPath();

        FileUtil.checkAndCreateFolder(newProjectFolderPath);
        // After the copy, updateProject saves the renamed project and adds a new summary at the
        // top, since the new name is not yet in the list.
        FileUtil.copyFolderRecursive(originProjectFolderPath, newProjectFolderPath);

        // set display name
        originProject.setDisplayName(originProject.getDisplayName() + "_" + ProjectKey.INSTANCE.getPROJECT_COPY_SUFFIX());
        updateProject(originProject, null);

        return originProject;
    }

    /**
     * Not synchronized itself; the String overload it calls takes the lock.
     */
    public boolean removeProject(Project project)
    {
        if (project == null)
            return false;

        return removeProject(project.getName());
    }

    /**
     * 지정된 project 를 삭제한다.
     *
     * @param projectName 프로젝트 이름 (or 프로젝트 경로 이름)
     * @return true if project is removed
     */
    public synchronized boolean removeProject(String projectName)
    {
        if (projectName == null)
            return false;

        int index = indexOfProjectByName(projectName);
        if (index == ProjectNotFound_Index)
        {
            return false;
        }

        // summary array 에서 제거
        mProjectList.remove(index);

        // 해당 폴더 삭제
        FileUtil.removeFilePath(Project.projectFullPath(projectName));
        // Saved only after the folder is removed, and only when the name was listed; unknown names
        // change nothing and return false.
        saveSummary();

        return true;
    }

    /**
     * Summaries are removed first and saved once. Folders are deleted for every given name,
     * including names not in the list. A repeated name finds nothing the second time and is
     * skipped.
     */
    public synchronized void removeProjects(List<String> projectNameArray)
    {
        // summary array 에서 제거
        for (String projectName : projectNameArray)
        {
            int index = indexOfProjectByName(projectName);
            if (index == ProjectNotFound_Index)
                continue;

            mProjectList.remove(index);
        }

        saveSummary();

        // 해당 폴더 삭제
        for (String projectName : projectNameArray)
        {
            FileUtil.removeFilePath(Project.projectFullPath(projectName));
        }
    }

    /**
     * 지정된 index 의 프로젝트 이름을 toIndex 로 이동 시킨다.
     *
     * @param index
     * @param toIndex
     */
    public synchronized void moveProject(int index, int toIndex)
    {
        // toIndex is a position in the list after removal, so it must be 0 to size-1. Example: [A,
        // B, C] with (0, 2) removes A to get [B, C], then inserts at 2, giving [B, C, A].
        ProjectSummary summary = mProjectList.get(index);
        mProjectList.remove(index);
        mProjectList.add(toIndex, summary);

        saveSummary();
    }

    /**
     * An unknown name is only logged; nothing is saved.
     */
    public synchronized void incrementProjectEditCount(String projectName)
    {
        int index = indexOfProjectByName(projectName);
        if (index != ProjectNotFound_Index)
        {
            ProjectSummary projectSummary = mProjectList.get(index);
            projectSummary.mEditCount++;
            saveSummary();
        }
        else
        {
            Log.d("coco", "해당 projectSummary를 찾을 수 없습니다 - " + projectName);
        }
    }

    /**
     * The backup is read only when the main file is absent. If the chosen file exists but reads as
     * null, the list is rebuilt from folders rather than from the other file.
     */
    protected List<ProjectSummary> loadProjectSummaryList2()
    {
        List<ProjectSummary> list = null;

        // 1. main summary file 을 먼저 읽는다.
        File summaryFile = new File(mProjectListFilePath);
        if (!summaryFile.exists())
        {
            summaryFile = new File(mProjectListFilePathBackup);
        }

        list = new LinkedList<>();
        if (summaryFile.exists())
        {
            // read plist
            NSDictionary plist = (NSDictionary) PlistUtil.loadPlist(summaryFile);
            if (plist == null)
            {
                // recover
                list = recoverProjectList();
            }
            else
            {
                int version = ((NSNumber) plist.get(kPROJECT_LIST_VERSION)).intValue();
                NSArray items = (NSArray) plist.get(kPROJECT_LIST_ITEMS);
                // Entries keep file order, which is the display order. Each must be a dictionary
                // holding the required summary keys, or the exception leaves this method and the
                // constructor.
                for (int i = 0; i < items.count(); i++)
                {
                    NSDictionary item = (NSDictionary) items.objectAtIndex(i);
                    ProjectSummary projSummary = new ProjectSummary(item);
                    list.add(projSummary);
                }
            }
        }
        else
        {
            // recover
            list = recoverProjectList();
        }

        return list;
    }

    /**
     * Names are gathered first and removed afterwards so the list is not changed while iterated.
     * Only an exact 0.0 duration matches. removeProjects also deletes those folders and saves the
     * list, even when nothing matched.
     */
    protected void checkAndCleanUpProjects()
    {
        // 1. project duration 이 0 인 프로젝트는 리스트에서 제거
        List<String> idList = new LinkedList<>();
        Iterator<ProjectSummary> it = mProjectList.iterator();
        while (it.hasNext())
        {
            ProjectSummary psummary = it.next();
            if (psummary.mDuration == 0.0)
            {
                idList.add(psummary.mName);
            }
        }
        removeProjects(idList);

        // 2. 리스트에 없는 폴더는 삭제
        removeGarbageFolders();
    }

    /**
     * Runs after the zero-duration pass, so it sees the trimmed list. Only directories are
     * considered, so plain files in the root stay. Any subfolder whose name is not a listed
     * project is deleted, whatever it holds.
     */
    protected void removeGarbageFolders()
    {
        // select all folder
        String rootPath = Project.projectRootPath();
        File rootFolder = new File(rootPath);
        File[] fileArray = rootFolder.listFiles();

        if (fileArray != null)
        {
            for (int i = 0; i < fileArray.length; i++)
            {
                File f = new File(fileArray[i].getAbsolutePath());
                if (f.exists() && f.isDirectory())
                {
                    String path = fileArray[i].getName();
                    int tagIndex = indexOfProjectByName(path);
                    if (tagIndex == ProjectNotFound_Index)
                    {
                        FileUtil.removeFilePath(fileArray[i].getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Linear scan with exact, case-sensitive matching; the first match wins.
     */
    protected int indexOfProjectByName(String projectName)
    {
        for (int i = 0; i < mProjectList.size(); i++)
        {
            if (mProjectList.get(i).mName.equals(projectName))
            {
                return i;
            }
        }
        return ProjectNotFound_Index;
    }

    /**
     * Writing the backup first and copying it over the main file only on success leaves the main
     * file unchanged when the write fails. Errors are printed and swallowed, so the in-memory list
     * can differ from disk.
     */
    protected void saveSummary()
    {
        // create plist root
        NSDictionary root = new NSDictionary();
        root.put(kPROJECT_LIST_VERSION, PROJECT_LIST_VERSION);

        List<NSDictionary> plistList = new ArrayList<>(mProjectList.size());
        for (int i = 0; i < mProjectList.size(); i++)
        {
            NSDictionary plist = mProjectList.get(i).representation();
            plistList.add(plist);
        }
        NSArray summaryItems = PlistUtil.listToNSArray(plistList);

        root.put(kPROJECT_LIST_ITEMS, summaryItems);

        // save file
        try
        {
            boolean result = FileUtil.writeNSObjectToFile(root, mProjectListFilePathBackup);
            if (result)
            {
                File f = new File(mProjectListFilePathBackup);
                if (f.exists())
                {
                    FileUtil.copyFile(mProjectListFilePathBackup, mProjectListFilePath);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only logs when either list file is missing; it changes no state.
     */
    private void checkProjectListPaths()
    {
        // 저장전에 폴더 체크
        boolean isExist = FileUtil.checkFileExists(mProjectListFilePath);
        if (!isExist)
        {
            Log.d("choi", "Main summary file exists. - " + mProjectListFilePath);
            // 예외처리 해야함
        }
        // 저장전에 백업 폴더 체크
        boolean isBackupExist = FileUtil.checkFileExists(mProjectListFilePathBackup);
        if (!isBackupExist)
        {
            Log.d("choi", "Auxiliary summary file exists. - " + mProjectListFilePathBackup);
            // 예외처리 해야함
        }
    }

    /**
     * Only direct subfolders holding a project.plist become entries, in the order listFiles
     * returns them. Folders left out here are then deleted by removeGarbageFolders during
     * construction.
     */
    private List<ProjectSummary> recoverProjectList()
    {
        List<ProjectSummary> list = new LinkedList<>();

        // project folder enumeration
        File folder = new File(Project.projectRootPath());
        if (!folder.exists())
        {
            Log.d("choi", "Project root folder does not exist.");
            return list;
        }

        File[] fileArray = folder.listFiles();

        for (int i = 0; i < fileArray.length; i++)
        {
            if (fileArray[i].isDirectory())
            {
                String projectName = fileArray[i].getName();
                String projectPlist = Project.projectFullPath(projectName) + File.separator + "project.plist";

                // check if exist
                File file = new File(projectPlist);
                if (file.exists())
                {
                    ProjectSummary projSummary = genProjectSummary(projectName, projectPlist);
                    if (projSummary != null)
                    {
                        list.add(projSummary);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns null when the plist reads as null, so recoverProjectList skips that folder.
     * Otherwise the plist needs a Duration array and a type value. Display name is set to
     * "unknown" rather than the default name, and edit count to 2.
     */
    protected ProjectSummary genProjectSummary(String projectName, String plistPath)
    {
        ProjectSummary projSummary = null;

        File file = new File(plistPath);
        long lastModifiyTime = file.lastModified();

        NSDictionary rootDic = (NSDictionary) PlistUtil.loadPlist(plistPath);
        if (rootDic != null)
        {
            CMTime duration = CMTimeUtil.arrayToTime((NSArray) rootDic.objectForKey("Duration"));

            projSummary = new ProjectSummary();
            projSummary.mName = projectName;
            projSummary.mType = rootDic.get("type").toString();
            projSummary.mDuration = duration.getSeconds();
            projSummary.mThumbnailPath = Project.projectFullPath(projectName) + File.separator + "thumbnail.jpg";
            projSummary.mLastModificationTime = lastModifiyTime;
            projSummary.mDisplayName = "unknown";
            projSummary.mEditCount = 2;
        }

        return projSummary;
    }
}
