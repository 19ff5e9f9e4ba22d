/*
 * Shows a PDF from a content Uri inside the document print screen, with a "current/total" page
 * label and previous/next buttons. newInstance stores the Uri in the arguments. initData needs the
 * pdfView that initView assigns, so it must run after initView; it starts loading the PDF with
 * this fragment as both the load and page-change listener. loadComplete records the page count
 * that the label and the next-button bound rely on, and onPageChanged keeps the label in step with
 * the page shown.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.documentprint.presenter;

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
import com.zalvobex.jolimark_inkjct.base.mvp.BaseView;
import com.zalvobex.jolimark_inkjct.base.mvp.PresenterFragment;

public class PdfPreviewFragment extends PresenterFragment<BasePresenter2>
        implements com.github.barteksc.pdfviewer.listener.OnPageChangeListener, com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener, BaseView {

    private TextView pageText;

    private PDFView pdfView;

    /**
     * Starts at 1 so that, before loadComplete runs, the next button's bound (pageCount - 1 = 0)
     * blocks any forward jump.
     */
    private int pageCount = 1;

    /**
     * The Uri is stored under "file_path", the same key initData reads back.
     */
    public static PdfPreviewFragment newInstance(Uri uri) {
        PdfPreviewFragment fragment = new PdfPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("file_path",uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BasePresenter2(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pdf_preview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // getArguments() is non-null only when the fragment was built through newInstance.
        Uri path = getArguments().getParcelable("file_path");

        // The viewer numbers pages from 0, so defaultPage(0) opens the first page, which the label
        // shows as 1.
        pdfView.fromUri(path)
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .defaultPage(0)
                .onLoad(this)
                .onPageChange(this)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .load();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.ib_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_left).setOnClickListener(this);
        rootView.findViewById(R.id.iv_right).setOnClickListener(this);
        pdfView = rootView.findViewById(R.id.pdfView);
        pageText = rootView.findViewById(R.id.tv_page);
    }

    /**
     * Expects a 1-based page and colours only its digits; for page 3 of 12 the text is "3/12" and
     * the span covers index 0 to 1, the "3".
     */
    private void updatePageText(int page){
        String text = page + "/" + pageCount;
        SpannableString spannableString = new SpannableString(text);
        // Highlight the current page number
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.sys_blue)),
                0,
                String.valueOf(page).length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        pageText.setText(spannableString);
    }

    @Override
    public void onPageChanged(int page,int pageTotal) {
        // Turns the viewer's 0-based index into the 1-based number the label shows.
        updatePageText(page + 1);
    }

    @Override
    public void onDestroyView() {
        // recycle() releases the viewer's rendering resources; the isRecycled check keeps it from
        // being released twice.
        if(pdfView != null && !pdfView.isRecycled()){
            pdfView.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void loadComplete(int nbPages) {
        // Both page buttons rely on this count; the next button's last index is pageCount - 1.
        pageCount = nbPages;
        // A newly loaded document opens on page index 0, so the label starts at 1.
        updatePageText(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The cast requires the fragment to be hosted by DocumentPrintActivity.
            case R.id.ib_back:
                ((DocumentPrintActivity)getActivity()).goBack();
                break;
            case R.id.iv_left:
                // Previous stops at index 0 and next stops at pageCount - 1; with 5 pages,
                // pressing next on index 4 returns without jumping.
                if(pdfView.getCurrentPage() <= 0){
                    return;
                }
                pdfView.jumpTo(pdfView.getCurrentPage() - 1);
                break;
            case R.id.iv_right:
                if(pdfView.getCurrentPage() >= pageCount - 1){
                    return;
                }
                pdfView.jumpTo(pdfView.getCurrentPage() + 1);
                break;
        }
    }
}
