/*
 * Holds one search-history entry: the name that SearchRecordDao reads back from the search record
 * table.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db;

public class SearchRecordBean {

	public String name;

	public SearchRecordBean() {

	}

	public SearchRecordBean(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "SearchRecordBean [name=" + name + "]";
	}

}
