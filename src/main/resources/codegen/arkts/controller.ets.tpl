{{ header }}import { {{ namespaceName }} } from './{{ fileBaseName }}RiveBindings'

{{ comment.controller.intro }}
export class {{ fileBaseName }}RiveController {
{{ comment.controller.riveView }}
  private view: object | null = null

{{ comment.controller.placeholderState }}
  private currentAnimation: string = ''
  private paused: boolean = false
  private inputs: Map<string, boolean | number> = new Map()

  constructor(view: object | null) {
    this.view = view
  }

  playAnimation(animationName: string): void {
{{ comment.controller.playAnimation }}
    this.currentAnimation = animationName
    this.paused = false
  }

  pause(): void {
{{ comment.controller.pause }}
    this.paused = true
  }

{{ controllerMethods }}  setBoolInput(inputName: string, value: boolean): void {
{{ comment.controller.boolInput }}
    this.inputs.set(inputName, value)
  }

  setNumberInput(inputName: string, value: number): void {
{{ comment.controller.numberInput }}
    this.inputs.set(inputName, value)
  }

  fireTrigger(inputName: string): void {
{{ comment.controller.triggerInput }}
    this.inputs.set(inputName, true)
  }
}
