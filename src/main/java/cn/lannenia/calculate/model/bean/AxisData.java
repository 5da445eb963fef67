/*
 * Each data type shown on a timeline implements this, so the view needs only these two getters.
 */
package cn.lannenia.calculate.model.bean;

/**
 * One entry of a StudyAxisView timeline: a short title beside the dot and the content below it.
 * Neither may be null, since the view draws and measures both.
 */
public interface AxisData {

    String getTitle();

    CharSequence getContent();
}
