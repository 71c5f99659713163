{{ header }}import { RiveAnimationView } from '@ohos/rive'
import { {{ namespaceName }} } from './{{ fileBaseName }}RiveBindings'
{{ controllerImport }}
{{ comment.example.intro }}
@Component
export struct {{ fileBaseName }}RiveExample {
{{ comment.example.riveViewState }}
  private riveView: object | null = null;
{{ controllerState }}
  build() {
{{ comment.example.container }}
    Column() {
{{ comment.example.mainView }}
      RiveAnimationView({
        riveResource: {{ namespaceName }}.rawfileResource,
        riveFit: 'contain',
        riveAutoPlay: true,
        onReady: (view: object) => {
          this.riveView = view;
{{ controllerInit }}        }
      })
{{ comment.example.size }}
        .width('100%')
        .height('100%'){{ runtimeNotes }}
    }
    .width('100%')
    .height('100%')
  }
}
