/*
 * Connects each field of MasterDetailActivity.HolderHead to a view found under a given root view,
 * and disconnects them again. The constructor looks up every id under source and stores the typed
 * view in the matching holder field. unbind nulls the same fields and the stored target, so the
 * holder keeps no view references. Binding comes first, and unbind works only once: a second call
 * finds target null and throws.
 */
package cn.lannenia.calculate.main.master.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.StarViewBar;
import cn.lannenia.calculate.view.AutoWrapView;
import cn.lannenia.calculate.view.StudyAxisView;
import cn.lannenia.common.image.ETNetImageView;

/**
 * Keeps the one holder this instance filled so that unbind can reach it later.
 */
public class MasterDetailActivity$HolderHead_ViewBinding implements Unbinder {
    /**
     * Null after unbinding, which is how a repeated unbind is detected.
     */
    private MasterDetailActivity.HolderHead target;

    /**
     * Each lookup is required: if source has no view with the id, or the view is not of the named
     * class, the call fails and the quoted field name shows which one. In the activity, source is
     * the inflated list header, so all twenty-three ids here must exist in that header layout.
     */
    public MasterDetailActivity$HolderHead_ViewBinding(MasterDetailActivity.HolderHead target, View source) {
        this.target = target;

        target.mIvPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mIvPhoto'", ETNetImageView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mAwGoodAt = Utils.findRequiredViewAsType(source, R.id.aw_good_at, "field 'mAwGoodAt'", AutoWrapView.class);
        target.mTvAnser = Utils.findRequiredViewAsType(source, R.id.tv_anser, "field 'mTvAnser'", TextView.class);
        target.mTvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'mTvComment'", TextView.class);
        // Looked up as a plain View with no class check, so any view carrying this id is accepted;
        // the activity only changes its visibility.
        target.mTvTag1 = Utils.findRequiredView(source, R.id.fl_tag, "field 'mTvTag1'");
        target.mTvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfo'", TextView.class);
        target.mLlInfo = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'mLlInfo'", LinearLayout.class);
        target.mTvStudyExperience = Utils.findRequiredViewAsType(source, R.id.tv_study_experience, "field 'mTvStudyExperience'", TextView.class);
        target.mSaAxis = Utils.findRequiredViewAsType(source, R.id.sa_axis, "field 'mSaAxis'", StudyAxisView.class);
        target.mTvInfoContent = Utils.findRequiredViewAsType(source, R.id.tv_info_content, "field 'mTvInfoContent'", TextView.class);
        target.mIvInfo = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'mIvInfo'", ETNetImageView.class);
        target.mGroupQualifications = Utils.findRequiredViewAsType(source, R.id.ll_qualifications, "field 'mGroupQualifications'", ViewGroup.class);
        target.mTvQualifications = Utils.findRequiredViewAsType(source, R.id.tv_qualifications, "field 'mTvQualifications'", TextView.class);
        target.mTvSampleTitle = Utils.findRequiredViewAsType(source, R.id.tv_sample_title, "field 'mTvSampleTitle'", TextView.class);
        target.mTvSample = Utils.findRequiredViewAsType(source, R.id.tv_sample, "field 'mTvSample'", TextView.class);
        // Also a plain View lookup, used only as a divider whose visibility follows the sample
        // text.
        target.mViewDivision = Utils.findRequiredView(source, R.id.view_division1, "field 'mViewDivision'");
        target.mStarQualityAnswers = Utils.findRequiredViewAsType(source, R.id.star_quality_answers, "field 'mStarQualityAnswers'", StarViewBar.class);
        target.mStarServiceAttitude = Utils.findRequiredViewAsType(source, R.id.star_service_attitude, "field 'mStarServiceAttitude'", StarViewBar.class);
        target.mStarQuicklyAnswer = Utils.findRequiredViewAsType(source, R.id.star_quickly_answer, "field 'mStarQuicklyAnswer'", StarViewBar.class);
        target.mTvQualityAnswers = Utils.findRequiredViewAsType(source, R.id.tv_quality_answers, "field 'mTvQualityAnswers'", TextView.class);
        target.mTvServiceAttitude = Utils.findRequiredViewAsType(source, R.id.tv_service_attitude, "field 'mTvServiceAttitude'", TextView.class);
        target.mTvQuicklyAnswer = Utils.findRequiredViewAsType(source, R.id.tv_quickly_answer, "field 'mTvQuicklyAnswer'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copies the target into a local before clearing the field, so the holder's fields can
        // still be nulled after this.target is set to null.
        MasterDetailActivity.HolderHead target = this.target;
        // Calling unbind a second time ends here with an exception instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls exactly the fields the constructor set, in the same order, so no header view stays
        // reachable through the holder.
        target.mIvPhoto = null;
        target.mTvName = null;
        target.mAwGoodAt = null;
        target.mTvAnser = null;
        target.mTvComment = null;
        target.mTvTag1 = null;
        target.mTvInfo = null;
        target.mLlInfo = null;
        target.mTvStudyExperience = null;
        target.mSaAxis = null;
        target.mTvInfoContent = null;
        target.mIvInfo = null;
        target.mGroupQualifications = null;
        target.mTvQualifications = null;
        target.mTvSampleTitle = null;
        target.mTvSample = null;
        target.mViewDivision = null;
        target.mStarQualityAnswers = null;
        target.mStarServiceAttitude = null;
        target.mStarQuicklyAnswer = null;
        target.mTvQualityAnswers = null;
        target.mTvServiceAttitude = null;
        target.mTvQuicklyAnswer = null;
    }
}
