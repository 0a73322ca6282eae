/*
 * Carries everything one list row needs as plain fields. The code that builds the album list fills
 * them through setters; only the file constructor fills any field by itself.
 */
package com.bravetra.entity;

import java.io.File;
import java.io.Serializable;

/**
 * One row of the album: a photo or video file, or a date title row (viewType only). Serializable so
 * the viewers can receive the list through an Intent.
 */
public class AlbumBean implements Serializable {
    private File file;
    private String name;
    private String sizeStr;
    private String createData;
    // 0 = content, 2 = title (PhotoAdapter.VIEW_TYPE_*)
    private int viewType;
    /**
     * Selection mark for edit mode; as a field, it goes along when the bean is serialized into an
     * Intent.
     */
    private boolean isSelect;
    private String videoDuration;

    /**
     * For title rows, which have no file.
     */
    public AlbumBean() {
    }

    public AlbumBean(File file) {
        this.file = file;
        // name is copied once here; a later setFile does not change it.
        this.name = file.getName();
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSizeStr() {
        return sizeStr;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public String getCreateData() {
        return createData;
    }

    public void setCreateData(String createData) {
        this.createData = createData;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }
}
