/*
 * Displays a PDF from the Uri in its arguments as horizontally swiped pages, with arrow buttons
 * and a current/total label. The viewer reports back through two listeners. loadComplete stores
 * the page count and labels page 1, and onPageChanged relabels after every move. Both the label
 * and the arrow limits depend on pageCount. Back returns through the host activity's fragment
 * stack.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.other;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.base.mvp.BasePresenter2;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class PdfPreviewFragment extends PresenterFragment
        implements com.github.barteksc.pdfviewer.listener.OnPageChangeListener,
        com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener {

    private PDFView pdfView;
    private TextView pageTextView;
    /**
     * Stays 1 until loadComplete reports the real count, so the right arrow does nothing before
     * loading finishes: index 0 is already at or past pageCount - 1.
     */
    private int pageCount = 1;

    public static PdfPreviewFragment newInstance(Uri uri) {
        PdfPreviewFragment fragment = new PdfPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("file_path", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pdf_preview;
    }

    @Override
    protected void initData() {
        Uri filePath = getArguments().getParcelable("file_path");
        PDFView.Configurator configurator = pdfView.fromUri(filePath);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(true);
        configurator.enableDoubletap(true);
        // Starting at index 0 matches loadComplete, which labels page 1.
        configurator.defaultPage(0);
        configurator.onLoad(this);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(false);
        configurator.password(null);
        configurator.scrollHandle(null);
        configurator.load();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.iv_left).setOnClickListener(this);
        view.findViewById(R.id.iv_right).setOnClickListener(this);
        pdfView = view.findViewById(R.id.pdfView);
        pageTextView = view.findViewById(R.id.tv_page);
    }

    // page changed: page is zero-based
    @Override
    public void onPageChanged(int page, int count) {
        // Converts the zero-based page to the one-based number shown, e.g. index 2 of 5 pages is
        // labelled 3/5.
        updatePageText(page + 1);
    }

    // document loaded with the given page count
    @Override
    public void loadComplete(int pages) {
        pageCount = pages;
        updatePageText(1);
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Releases the viewer's rendering resources before the view is torn down; the isRecycled
        // check avoids doing it twice.
        if (pdfView != null && !pdfView.isRecycled()) {
            pdfView.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                ((NeedlePrintActivity) getActivity()).goBack();
                break;
            case R.id.iv_left:
                if (pdfView.getCurrentPage() <= 0) {
                    break;
                }
                pdfView.jumpTo(pdfView.getCurrentPage() - 1);
                break;
            case R.id.iv_right:
                // With pageCount 5, index 4 is the last page, so a right press there is ignored.
                if (pdfView.getCurrentPage() >= pageCount - 1) {
                    break;
                }
                pdfView.jumpTo(pdfView.getCurrentPage() + 1);
                break;
        }
    }

    private void updatePageText(int pageNumber) {
        String text = pageNumber + "/" + pageCount;
        SpannableString spannableString = new SpannableString(text);
        // Only the current-page digits are coloured: for 12/30 the span covers positions 0 to 2,
        // the text 12.
        int currentPageIndexEndPos = String.valueOf(pageNumber).length();
        int color1 = ContextCompat.getColor(getContext(), R.color.sys_blue);
        spannableString.setSpan(new ForegroundColorSpan(color1),
                0, currentPageIndexEndPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        pageTextView.setText(spannableString);
    }
}
