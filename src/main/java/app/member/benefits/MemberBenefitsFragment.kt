/*
 * Supplies the member benefits layout id to the base fragment and adds no view setup or teardown
 * logic of its own beyond the base calls.
 */
package app.member.benefits

import android.os.Bundle
import android.view.View
import app.ui.base.BaseFragment2
import com.priberio.lxwparent.R

class MemberBenefitsFragment : BaseFragment2() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_benefits
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
