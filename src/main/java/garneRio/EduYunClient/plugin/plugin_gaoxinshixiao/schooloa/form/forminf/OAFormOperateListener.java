/*
 * Callback contract that OA form items use to hand user actions back to a host: picking
 * parameters, dates, classes, teachers, subjects, pictures or attachments, recording, and audio
 * playback. Most methods pass the OAForm and its position, so the host can write the result back
 * into that entry.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;

public interface OAFormOperateListener {
   void onOAFormSelectParam(OAForm form,int mOAFormPosition);
   void onOAFormSelectDateTime(OAForm form,int mOAFormPosition);
   /**
    * When onlyShowMonth is true, the caller asks for a picker limited to month-level precision.
    */
   void onOAFormSelectDate(OAForm form,int mOAFormPosition,boolean onlyShowMonth);
   void onOAFormSelectClass(OAForm form,int mOAFormPosition, OASelectSDEnumUtils selectSDEnumUtils);
   void onOAFormSelectTeacher(OAForm form,int mOAFormPosition, OASelectSDEnumUtils selectSDEnumUtils);
   void onOAFormSelectSubject(OAForm form,int mOAFormPosition, OASelectSDEnumUtils selectSDEnumUtils);
   void onOAFormSelectPicture(OAForm form,int mOAFormPosition);
   void onOAFormSelectFujian(OAForm form,int mOAFormPosition);
   void onOAFormClickRecording(OAForm bean, int position);
   void onOAFormPlayAudio(String audio_url, int status);
   /**
    * The host reports whether the given audio URL is currently playing, so the caller can query
    * the play state.
    */
   boolean onOAFormIsAudioPlay(String audio_url);
   void onOAFormClickPicture(OAForm form, int mOAFormPosition, int pen_index);
}
