package consent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import util.Event

/**
 * State of the more-info sheet: its subject, and where a tap on the sheet leads.
 */
class MoreInfoViewModel(val subject: MoreInfoSubject) : ViewModel() {
    val mutableNavigation = MutableLiveData<Event<Navigation>>()
    val navigation: LiveData<Event<Navigation>> get() = mutableNavigation

    sealed class Navigation {
        object Dismiss : Navigation()
        data class Web(val page: LegalDocument) : Navigation()
    }

    class Factory(private val subject: MoreInfoSubject) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MoreInfoViewModel(subject) as T
    }
}
