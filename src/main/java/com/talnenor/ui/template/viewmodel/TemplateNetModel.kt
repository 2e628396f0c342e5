package com.talnenor.ui.template.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.template.CategoryLoadCallback
import com.talnenor.solution.template.TemplateLoadCallback
import com.talnenor.solution.template.model.TemplateCategory
import com.talnenor.solution.template.model.TemplateItem

/**
 * The template feed's data: the category list (loaded on creation and on retry) and each
 * category's templates, from the template server through TalneNorSolution's fetcher. A failed or
 * impossible load (no fetcher before init) posts an empty list with isLoadSuccess false.
 */
class TemplateNetModel(application: Application) : AndroidViewModel(application) {

    val categoryList = MutableLiveData<List<TemplateCategory>>()
    val templateLists = HashMap<Int, MutableLiveData<List<TemplateItem>>>()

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
        templateLists.getOrPut(category.id) {
            MutableLiveData<List<TemplateItem>>().also { data ->
                TalneNorSolution.getTemplateFetcher()?.loadTemplateList(TEMPLATE_LIST_PATH, category, null, object : TemplateLoadCallback {
                    override fun onSuccess(templateList: ArrayList<TemplateItem>, hasMore: Boolean, nextCursor: Int) =
                        data.postValue(templateList)

                    override fun onError(code: String, message: String) = data.postValue(emptyList())
                })
            }
        }

    private fun onCategories(success: Boolean, list: List<TemplateCategory>) {
        isLoadSuccess = success
        categoryList.postValue(list)
    }

    companion object {
        const val CATEGORY_LIST_PATH = "api/Cvck/category_list"
        const val TEMPLATE_LIST_PATH = "api/Cvck/template_list"
    }
}

class TemplateNetViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TemplateNetModel(application) as T
}
