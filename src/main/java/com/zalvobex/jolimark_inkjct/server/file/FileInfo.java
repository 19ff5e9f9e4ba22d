/*
 * Describes one file-system entry for a file list, carries it across Android Parcels, and provides
 * two comparators for ordering such lists. The File constructor classifies the entry: kind 1 for a
 * file, 0 for a directory, and 3 for a directory holding a ".tt" marker, which is the marker
 * FolderManager.createTaggedFolder writes. Both comparators put higher kinds first and sort kind-3
 * entries newest first before applying their own key.
 */
package com.zalvobex.jolimark_inkjct.server.file;

import android.os.Parcel;
import android.os.Parcelable;

import app.base.common.util.SortKeyConverter;

import java.io.File;
import java.util.Comparator;

public class FileInfo implements Parcelable {

    public int kind;
    public String name;
    public String path;
    public long lastModified;
    public String parentPath;
    public int childCount;
    /**
     * The File constructor never sets this; a selection mark set by a caller travels only through
     * the Parcel.
     */
    public boolean selected = false;
    public String firstChildPath;

    public FileInfo(int fileKind) {
        this.kind = fileKind;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected FileInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        selected = in.readByte() != 0;
        kind = in.readInt();
        lastModified = in.readLong();
        parentPath = in.readString();
        childCount = in.readInt();
        firstChildPath = in.readString();
    }

    public FileInfo(File f) {
        name = f.getName();
        kind = f.isDirectory() ? 0 : 1;
        path = f.getAbsolutePath();
        lastModified = f.lastModified();
        // getParentFile returns null for a root path, so this constructor expects a File that has
        // a parent.
        parentPath = f.getParentFile().getAbsolutePath();
        if (kind == 0) {//文件夹
            File[] files = f.listFiles();
            childCount = files == null ? 0 : files.length;
            if (childCount > 0) {
                // Takes whatever entry listFiles returns first, and that order is not sorted.
                firstChildPath = files[0].getAbsolutePath();
            }
            File tt = new File(f, ".tt");
            if (tt.exists()) {
                this.kind = 3;
                // Lists the directory again and subtracts one so the ".tt" marker is not counted
                // as a child.
                childCount = f.listFiles().length - 1;
            }
        }
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(kind);
        dest.writeLong(lastModified);
        dest.writeString(parentPath);
        dest.writeInt(childCount);
        dest.writeString(firstChildPath);
    }

    public static class NameSortComparator implements Comparator<FileInfo> {
        int ascending = 1;
        SortKeyConverter helper = SortKeyConverter.getInstance();

        public NameSortComparator(int way) {
            this.ascending = way;
        }

        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            // Kind order overrides the chosen direction: a higher kind sorts earlier, so tagged
            // folders (3) come before files (1), and files before plain folders (0).
            if (o1.kind > o2.kind) {
                return -1;
            } else if (o1.kind < o2.kind) {
                return 1;
            }
            if (o1.kind == 3) {
                // Never returns 0, so the newer of two kind-3 entries always sorts first, whatever
                // the direction.
                return o1.lastModified <= o2.lastModified ? 1 : -1;
            } else {

                // A way of 0 swaps the operands to give reverse name order; any other value gives
                // ascending keys, compared without regard to case.
                if (ascending == 0) {
                    return helper.toSortKey(o2.name).compareToIgnoreCase(helper.toSortKey(o1.name));
                } else {
                    return helper.toSortKey(o1.name).compareToIgnoreCase(helper.toSortKey(o2.name));
                }
            }

        }
    }

    public static class DateSortComparator implements Comparator<FileInfo> {
        int ascending = 1;

        public DateSortComparator(int way) {
            this.ascending = way;
        }

        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            if (o1.kind > o2.kind) {
                return -1;
            } else if (o1.kind < o2.kind) {
                return 1;
            }
            if (o1.kind == 3) {
                return o1.lastModified <= o2.lastModified ? 1 : -1;
            } else {
                // With way 0 the older entry sorts first, and with any other value the newer one
                // does; for example, times 100 vs 200 give -1 for way 0 and 1 otherwise.
                if (o1.lastModified < o2.lastModified) {
                    return ascending == 0 ? -1 : 1;
                } else if (o1.lastModified > o2.lastModified) {
                    return ascending == 0 ? 1 : -1;
                } else {
                    return 0;
                }
            }
        }
    }

}
