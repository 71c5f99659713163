{{ markdownHeader }}# {{ fileBaseName }} Rive setup ({{ language }})

1. Add the runtime dependency to `oh-package.json5`:

   ```json5
   "dependencies": {
     "@ohos/rive": "^1.0.2"
   }
   ```

2. Copy the .riv file to `entry/src/main/resources/rawfile/` so that `{{ rawfileResource }}` resolves.
   Source path: `{{ resourcePath }}`.

3. Add the generated files to your module:
   - `{{ fileBaseName }}RiveBindings.ets`: the names defined in the .riv file, under `{{ namespaceName }}`.
   - `{{ fileBaseName }}RiveController.ets`: typed helpers for animations and StateMachine inputs.
   - `{{ fileBaseName }}RiveExample.ets`: a minimal `RiveAnimationView` page.
   - `{{ fileBaseName }}RiveMetadata.json`: metadata for tools and device preview.

4. Review every TODO against the @ohos/rive API of your SDK version before shipping.
