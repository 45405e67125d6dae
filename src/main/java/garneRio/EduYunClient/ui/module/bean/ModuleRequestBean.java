/*
 * Holds a module request result: an ids string plus two module lists that both start empty.
 */
package garneRio.EduYunClient.ui.module.bean;

import java.util.ArrayList;
import java.util.List;

//封装应用请求返回结果
public class ModuleRequestBean {
	public String ids;
	public List<ModuleBean> myList = new ArrayList<>();
	public List<ModuleBean> elseList = new ArrayList<>();
}
