package com.cyrilio.commonlibrary.html;

/**
 * Shows a PDF (a Drive preview link) in a frame that fills the page.
 */
public class PDFViewerHtml {

    public static String getIFRAMEContent(String driveUrl) {
        // 100vh with no margin or border makes the frame fill the whole view.
        return "<html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'></head>"
                + "<body style='margin:0'><iframe src='" + driveUrl + "' style='border:0;width:100%;height:100vh'></iframe></body></html>";
    }
}
