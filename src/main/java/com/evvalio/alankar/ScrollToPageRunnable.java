package com.evvalio.alankar;

class ScrollToPageRunnable implements Runnable {
    
    final KahaniActivity activity;
    
    ScrollToPageRunnable(KahaniActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        int height = activity.scrollView.getChildAt(0).getMeasuredHeight();
        float numPages = activity.wrappedLines.size();
        // Step back from the current page to the start of the one before it
        int page = (int) (activity.scrollPosition * numPages / 100.0f) - 1;
        // E.g. 4 pages at 60%: 2.4 truncates to 2, minus 1 gives page 1, stored as 25%.
        activity.scrollPosition = page * 100 * 1.0f / numPages;
        // Below page 0 is stored but never scrolled to; page 0 is the top.
        if (activity.scrollPosition >= 0.0f) {
            int scrollTarget = (int) (height * activity.scrollPosition / 100);
            activity.scrollView.scrollTo(0, scrollTarget);
        }
    }
}
