/*
 * Supplies parameter helpers for CameraManager. chooseSize picks a camera size by aspect ratio,
 * preferring wider sizes. The contains methods test whether a supported-value list holds a given
 * mode or format. One shared instance is created lazily, without locking.
 */
package com.zalvobex.jolimark_inkjct.view.camera;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraParamHelper {

    /** 单例对象 **/
    private static CameraParamHelper instance;

    private SizeComparator sizeComparator;

    /**
     * 只允许内部调用
     */
    private CameraParamHelper() {
        sizeComparator = new SizeComparator();
    }

    /**
     * True when width/height lies within 0.2 of ta; for ta 1.78, 1920x1080 (1.78) matches and
     * 1280x960 (1.33) does not.
     */
    private boolean isRatioMatch(Camera.Size size, float ta) {
        return Math.abs(size.width / (float) size.height - ta) <= 0.2;
    }

    /**
     * 得到此类对象
     */
    public static CameraParamHelper getInstance() {
        if (instance == null) {
            instance = new CameraParamHelper();
        }
        return instance;
    }

    /**
     * 选择宽高比匹配的尺寸，没有匹配时返回宽度最大的尺寸
     */
    public Camera.Size chooseSize(List<Camera.Size> allSupportedSize, float ratio) {
        // Sorts the caller's list in place, widest first, then returns the first ratio match, or
        // else the widest size. An empty list makes get(0) throw IndexOutOfBoundsException.
        Collections.sort(allSupportedSize, sizeComparator);
        // 优先选择较大的size
        for (Camera.Size size : allSupportedSize) {
            if (isRatioMatch(size, ratio)) {
                return size;
            }
        }
        return allSupportedSize.get(0);
    }


    public boolean containsString(List<String> list, String string) {
        for (int i = 0; i < list.size(); i++) {
            if (string.equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean containsInt(List<Integer> list, int value) {
        for (int i = 0; i < list.size(); i++) {
            if (value == list.get(i).intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按宽度从大到小排序
     */
    private class SizeComparator implements Comparator<Camera.Size> {

        /**
         * Equal widths compare as 0, so the stable Collections.sort keeps their original relative
         * order.
         */
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            if (size1.width == size2.width) {
                return 0;
            }
            return (size1.width > size2.width ? -1 : 1);
        }
    }
}
