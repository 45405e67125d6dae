/*
 * Intent payload listing the classes already chosen for mall delivery. isSelected scans that list
 * for a matching classID and returns false when the list is null. A null classId throws
 * NullPointerException on unboxing.
 */
package garneRio.EduYunClient.webView.IntentData;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;

/**
 * 商铺-选择配送班级 已选择的班级
 */
public class ActivityMallSelectClassIntentData extends EduYunIntentData {

	private static final long serialVersionUID = -8472740656108558488L;

	/**
	 * 已选择班级
	 */
	public List<MallClassEntity> hasSelected;

	public ActivityMallSelectClassIntentData(){
		hasSelected = new ArrayList<>();
	}

	public boolean isSelected(Integer classId){
		for(int i =0;hasSelected != null && i<hasSelected.size();i++){
			if(hasSelected.get(i).classID == classId.intValue())
				return true;
		}
		return false;
	}

}
