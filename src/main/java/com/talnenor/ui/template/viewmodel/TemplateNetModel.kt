package com.talnenor.ui.template.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.template.CategoryLoadCallback
import com.talnenor.solution.template.TemplateLoadCallback
import com.talnenor.solution.template.model.TemplateCategory
import com.talnenor.solution.template.model.TemplateItem
import com.talnenor.ui.exten.fastMain
import kotlinx.coroutines.launch

/**
 * The template feed's data: the category list (loaded on creation and on retry) and each
 * category's templates, page by page, from the template server through TalneNorSolution's fetcher.
 * A failed or impossible category list load (no fetcher before init) posts an empty list with
 * isLoadSuccess false.
 */
class TemplateNetModel(application: Application) : AndroidViewModel(application) {

    val categoryList = MutableLiveData<List<TemplateCategory>>()
    val templateLists = HashMap<Int, MutableLiveData<List<TemplateItem>>>()
    /** Categories whose last template list load failed; their pages show the retry state. */
    val failedLists = HashSet<Int>()
    private val nextCursors = HashMap<Int, Int>()
    private val loading = HashSet<Int>()

    @Volatile
    var isLoadSuccess = false
        private set

    init {
        loadCategoryList()
    }

    fun loadCategoryList() {
        val fetcher = TalneNorSolution.getTemplateFetcher() ?: return onCategories(false, emptyList())
        fetcher.loadCategoryList(CATEGORY_LIST_PATH, null, object : CategoryLoadCallback {
            override fun onSuccess(categoryList: ArrayList<TemplateCategory>) = onCategories(true, categoryList)

            override fun onError(code: String, message: String) = onCategories(false, emptyList())
        })
    }

    fun templateList(category: TemplateCategory): MutableLiveData<List<TemplateItem>> =
        templateLists[category.id] ?: MutableLiveData<List<TemplateItem>>().also {
            templateLists[category.id] = it
            nextCursors[category.id] = 0
            loadNextPage(category)
        }

    /**
     * Asks the category's next page (from the cursor the last page gave) while the server has more
     * and no load of it runs; the page is added to the list on the main thread. A failed load keeps
     * the cursor for the retry and puts the category in [failedLists].
     */
    fun loadNextPage(category: TemplateCategory) {
        val data = templateLists[category.id] ?: return
        val cursor = nextCursors[category.id] ?: return
        if (!loading.add(category.id)) return
        fun done(page: List<TemplateItem>?, hasMore: Boolean = false, next: Int = 0) = viewModelScope.launch(fastMain) {
            loading.remove(category.id)
            if (page == null) failedLists.add(category.id) else {
                failedLists.remove(category.id)
                if (hasMore) nextCursors[category.id] = next else nextCursors.remove(category.id)
            }
            data.value = data.value.orEmpty() + page.orEmpty()
        }
        val fetcher = TalneNorSolution.getTemplateFetcher() ?: run { done(null); return }
        fetcher.loadTemplateList(TEMPLATE_LIST_PATH, category, mapOf("cursor" to cursor, "count" to PAGE_SIZE), object : TemplateLoadCallback {
            override fun onSuccess(templateList: ArrayList<TemplateItem>, hasMore: Boolean, nextCursor: Int) {
                done(templateList, hasMore, nextCursor)
            }

            override fun onError(code: String, message: String) {
                done(null)
            }
        })
    }

    private fun onCategories(success: Boolean, list: List<TemplateCategory>) {
        isLoadSuccess = success
        categoryList.postValue(list)
    }

    companion object {
        const val CATEGORY_LIST_PATH = "api/Cvck/category_list"
        const val TEMPLATE_LIST_PATH = "api/Cvck/template_list"
        const val PAGE_SIZE = 10
    }
}

class TemplateNetViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TemplateNetModel(application) as T
}
