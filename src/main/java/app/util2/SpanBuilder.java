package app.util2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

/**
 * 用来快速创建带Span的文本
 * <br>
 * Simply append your text and spans one at a time
 * <br>
 * SpanBuilder builder = new SpanBuilder()
 * .appendWithSpan("Hello", new ForegroundColorSpan(0xff0000ff))
 * .append(" world. What's ")
 * .appendWithSpan("up?", new URLSpan("http://google.com"));
 * <br>
 * And then simply use it like any other string or span
 * <br>
 * TextView.setText(builder);
 */
public class SpanBuilder extends SpannableStringBuilder {

    /**
     * Applies only to spans added through instance methods after it is set. Spans already placed
     * keep their flag, and the static createSpannable always uses EXCLUSIVE_EXCLUSIVE.
     */
    public int spanFlag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public static SpannableString createSpannable(CharSequence text, Object... spans) {
        SpannableString span = new SpannableString(text);

        for (Object spanObj : spans) {
            span.setSpan(spanObj, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    public static SpannableString createSpannable(CharSequence text, Object span) {
        return createSpannable(text, new Object[]{span});
    }

    public SpanBuilder() {
        super("");
    }

    public SpanBuilder(CharSequence text) {
        super(text);
    }

    public SpanBuilder(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans) {
            applySpan(span, 0, length());
        }
    }

    public SpanBuilder(CharSequence text, Object span) {
        super(text);
        applySpan(span, 0, text.length());
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    @Deprecated
    public SpanBuilder appendText(CharSequence text) {
        append(text);
        return this;
    }

    public SpanBuilder appendWithSpans(CharSequence text, Object... spans) {
        append(text);

        for (Object span : spans) {
            // The range is the text just appended. Example: with "ab" present, appending "cde"
            // spans 2 to 5.
            applySpan(span, length() - text.length(), length());
        }

        return this;
    }

    public SpanBuilder appendWithSpan(CharSequence text, Object span) {
        append(text);
        applySpan(span, length() - text.length(), length());
        return this;
    }

    public SpanBuilder appendImageSpan(CharSequence text, ImageSpan span) {
        // A "." is prepended, and the image span covers only that character, so the image stands
        // in for the dot. Example: with length 3, appending "x" gives ".x" and the span covers 3
        // to 4.
        text = "." + text;
        append(text);
        applySpan(span, length() - text.length(), length() - text.length() + 1);
        return this;
    }

    /**
     * The span flag used when applying spans
     */
    public void setSpanFlag(int flag) {
        spanFlag = flag;
    }

    private void applySpan(Object span, int start, int end) {
        setSpan(span, start, end, spanFlag);
    }


    /**
     * Each search resumes at the end of the last match, so matches never overlap: "aaa" with key
     * "aa" gets one span, at 0 to 2. The factory supplies a new span per match, because setSpan
     * with an already attached object moves it.
     */
    public SpanBuilder setSpanForMatches(CharSequence key, SpanFactory spanFactory) {
        // An empty key matches nowhere (a zero-length span can't be set, nor would the search move on).
        int index = key.length() > 0 ? 0 : -1;
        while (index != -1) {
            index = toString().indexOf(key.toString(), index);
            if (index != -1) {
                applySpan(spanFactory.createSpan(), index, index + key.length());
                index = index + key.length();
            }
        }

        return this;
    }

    public interface SpanFactory {
        Object createSpan();
    }

}
